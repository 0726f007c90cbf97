/*
 * Shows a full-screen vertical layout holding an AdMob banner, a description text and a button
 * that opens the market details page of another package. Any touch that no child view consumes
 * closes the screen. onCreate must build and install the layout before it calls createAd, because
 * createAd adds its views to that layout field.
 */
package de.brabeLix.earthDayAndNightFree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Admob extends Activity{
	 
	  String myAdMobID = "YOUR_ADMOB_PUBLISHER_ID";
	  LinearLayout lLayout;
	  /**
	   * Adds the three views in order, so the banner sits on top and the button at the bottom. It
	   * needs lLayout to be set already by onCreate.
	   */
	  public void createAd(){
		  
			AdView adView 
			= new AdView(this, AdSize.BANNER, myAdMobID);
			
			adView.loadAd(new AdRequest());

			lLayout.addView(adView);
			
			TextView description = new TextView(this);
			description.setText(getString(R.string.ad_description));
			description.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			lLayout.addView(description);
			
			Button buy = new Button(this);
			buy.setText(getString(R.string.ad_buyAdFree));
			lLayout.addView(buy);
			buy.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=de.brabeLix.earthDayAndNight"));
					startActivity(i);				
				}});
	  }
	  
	  public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		lLayout = new LinearLayout(this);
		lLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
		lLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(lLayout);
		createAd();
			  
	  }	  
	  public boolean onTouchEvent(MotionEvent event) {
		    finish();
			return true;
	  }	  
}
