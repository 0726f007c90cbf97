// Stand-in for the old AdMob SDK's AdView, which no package registry serves: ad services are not
// rebuilt here, so the banner is a plain placeholder of the banner's size that serves no ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView, whereas the SDK's AdView is a layout container that hosts ad content.
 */
public class AdView extends TextView {
	private final AdSize adSize;

	/**
	 * adUnitId is ignored; the SDK uses it to choose the ads it requests.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setBackgroundColor(Color.rgb(0xe0, 0xe0, 0xe0));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
	}

	/** The stand-in loads nothing: it only labels the placeholder. */
	public void loadAd(AdRequest request) {
		setText("Ad");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Ignores both measure specs and always takes the banner size in pixels: 320 by 50 at
		// density 2 gives 640 by 100.
		setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}
}
