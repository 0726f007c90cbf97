/*
 * Runs a live wallpaper showing a world map split into day and night. Each column of a shown
 * bitmap is copied from a day image or a night image on either side of a computed terminator row,
 * with a blended band between them. The engine's drawRunner first calls draw(), which paints the
 * current bitmap and schedules the next run, then redrawBitmap(), which rebuilds one of 50
 * vertical strips. draw() also sends an "openAd" message to the service's Handler from time to
 * time, which starts the Admob activity.
 */
package de.brabeLix.earthDayAndNightFree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.text.format.Time;
import android.view.SurfaceHolder;

import java.io.InputStream;

public class MyWallpaperService extends WallpaperService {

	// Handler to open new activity
	final Handler adHandler = new Handler() {
	      // Reads the "openAd" flag written by Functions.sendBoolean. A message without that key
	      // defaults to false and is ignored.
	      public void handleMessage(Message msg) {
	    	boolean openAd = msg.getData().getBoolean("openAd",false);
	      	if(openAd){
	      		openAd();	      		
	      	}
	      }
	};	
    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine(this, adHandler);
    }
	
    private void openAd(){
		Intent intent = new Intent(this, Admob.class);
		// The flag is needed because the activity is started from a Service context, not from an
		// Activity.
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent); }
    private class MyWallpaperEngine extends Engine {

        private float width;
        private float height;
        private final Handler handler = new Handler();
        /**
         * One run paints the screen and then rebuilds one strip. draw() has already posted the
         * next run by the time the strip work starts.
         */
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
                redrawBitmap();
            }
        };
        private Paint myPaint = new Paint();
        private boolean visible = true;
        /**
         * Stays true until the first pass over all 50 strips finishes. While it is true, draw()
         * shows a progress text instead of the map.
         */
        private boolean loading = true;
        private int redrawPos = 0;
        /**
         * Counts rebuilt strips and is capped. After a reset in onVisibilityChanged, draw()
         * reschedules every 100 ms until the count reaches 50 again, refreshing every strip within
         * about 5 s, and then every 12 s.
         */
        private int redrawCounter = 0;
        private long lastRedrawTime = 0;
        private float xOffset = 0.5f;
        private Handler adHandler; // Handler to open the Ad
        
        public MyWallpaperEngine(Context context, Handler adHandler) {
        	this.adHandler = adHandler;

            myPaint.setAntiAlias(true);
            myPaint.setColor(0xffffffff);
            myPaint.setTextSize(15);
			// Any failure while decoding either asset ends the process with exit code 9.
			// bitmap_shown is sized like the day image and is filled strip by strip later.
			try {
	    		InputStream stream = context.getAssets().open("Day.png");
	    		bitmap_day = BitmapFactory.decodeStream(stream);
	    		stream.close();
	    		stream = context.getAssets().open("Night.png");
	    		bitmap_night = BitmapFactory.decodeStream(stream);
	    		stream.close();
	    		bitmap_shown = Bitmap.createBitmap(bitmap_day.getWidth(), bitmap_day.getHeight(), Bitmap.Config.ARGB_8888);

			}catch (Throwable e) {
		            System.exit(9);
	     	}
            // Starts the loop at once. During loading draw() paints a fixed 400x400 area and does
            // not use the surface size.
            handler.post(drawRunner);
        }
          
        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if(visible){
                handler.post(drawRunner);
                //check if last redraw was more then 20 min before 
                if(lastRedrawTime+1200000 < System.currentTimeMillis())redrawCounter = 0;
                // Also resets the count when the last redraw lies more than 20 minutes in the
                // future, such as after the clock was set back, so a burst of fast redraws
                // follows.
                if(lastRedrawTime-1200000 > System.currentTimeMillis())redrawCounter = 0;
            }else{
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
        }
        
        @Override
        public void onOffsetsChanged (float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,int yPixelOffset){
        	// The home-screen scroll position, from 0 to 1, which draw() uses to pick the part of
        	// the map it shows.
        	this.xOffset = xOffset;
        	draw();
        }
        
		Bitmap bitmap_day,bitmap_night,bitmap_shown;
		int[] pixels = new int[3500]; // must hold at least one column of the bitmap
		long lastAd = 0;
		
		
		// redrawBitmap() redraws only one of 50 vertical strips
		// of the bitmap per call
		private void redrawBitmap(){		
			try{
		    	if(bitmap_day!=null && bitmap_night!=null && bitmap_shown!=null){
		    		
				  	// amplitude is height/π, so atan's range of ±π/2 maps to ±height/2 around the
				  	// middle row. For a 1000-row bitmap, amplitude is about 318.3 and curY stays
				  	// between 0 and 1000.
				  	int middleRowY = bitmap_shown.getHeight()/2;
				    double amplitude = bitmap_shown.getHeight()/Math.PI;
				    
				    Time t = new Time();
				    t.setToNow();
				    
					double decDegree = new DayAndNight().calcDeclination();
					double decRad = (decDegree/180.0)*Math.PI;
					
					//Subtract the GMT Offset in hours and add the minutes
					double currentHourAngle = Math.PI+(2.0*Math.PI) *(
							t.hour
							-(t.gmtoff/3600d)
							+(t.minute/60d))
							/24.0;

					/*
					 * Explanation off the calculation above: 
					 * t.hour + (t.minute/60d) 
					 * 		--> get the hour and the minutes plus the fraction of minute/60 as double
					 * t.gmtoff/3600d
					 * 		--> get the gmt offset in h  from the System time(calculated from the offset in second
					 * [return((t.hour + (t.minute/60d))-(t.gmtoff/3600d))]
					 * 		--> returns the time in gmt
					 * (2.0*Math.PI) * [...]/24.0
					 * 		--> returns the time in 2PI domain 
					 * Math.PI+[...]
					 * 		--> offsets the hour angle by PI
					 */
					
		   			redrawPos++;
		    		// redrawPos is increased before it is used. The first pass therefore rebuilds
		    		// strips 1 to 49, then strip 0 on the call that clears loading.
		    		if(redrawPos>=50){
		    			loading = false;
		    			redrawPos = 0;
		    		}
		   			redrawCounter++;
		   			// Capping at 100 keeps the counter above draw()'s threshold of 50 without
		   			// letting it overflow.
		   			if(redrawCounter>100000)redrawCounter = 100;
		   			
		    		// Each strip is width/50 columns wide. For a bitmap 2000 pixels wide,
		    		// redrawPos 3 covers columns 120 to 159.
		    		int minX = (bitmap_shown.getWidth()/50)*(redrawPos);
		    		int maxX = (bitmap_shown.getWidth()/50)*(redrawPos+1);
		    		
		    		for(int x = minX;x<maxX;x++){
		   		    	
		    			int bordersize = 100;
		      			
		   			    // Maps x to a longitude angle: 0 at x=0, π at the middle column and 2π at
		   			    // the right edge.
		   			    double posArcRad = (double)x/(bitmap_shown.getWidth()/2)*Math.PI;
		      			
		   			    // The boundary row for this column, computed from the hour angle plus the
		   			    // column's longitude and from the declination.
		   			    int curY = middleRowY+(int)(Math.atan(-Math.cos(currentHourAngle+posArcRad)/Math.tan(decRad))*amplitude);  
		   			 
		      			int startDay,rowsDay,startNight,rowsNight;
		      			// With a positive declination the day image fills the rows above curY and
		      			// the night image the rows below. Otherwise the two sides swap.
		      			if(decDegree>0){
		      				startDay = 0;
		          			rowsDay = curY;
		          			startNight = curY;
		          			rowsNight = bitmap_shown.getHeight()-curY;     				
		          		}else{
		          			startDay = curY;
		          			rowsDay = bitmap_shown.getHeight()-curY;
		          			startNight = 0;
		          			rowsNight = curY;
		          		}
		      			       			
		          		bitmap_day.getPixels(pixels, 0, 1, x, startDay, 1, rowsDay);
		          		bitmap_shown.setPixels(pixels,0, 1,x, startDay, 1, rowsDay);
		          		
		      			bitmap_night.getPixels(pixels,0, 1,x, startNight, 1, rowsNight);
		      			bitmap_shown.setPixels(pixels,0, 1,x, startNight, 1, rowsNight);
		
		      			//blend the border between day and night
		    			for(int i = 0;i < bordersize;i++){
		    				// The band covers rows curY-50 to curY+49. Rows beyond either edge of
		    				// the bitmap are skipped.
		    				if(curY+i-bordersize/2>0 && curY+i-bordersize/2<bitmap_shown.getHeight()){
		    		    		int colorDay = bitmap_day.getPixel(x, curY+i-bordersize/2);
		    		    		int colorNight = bitmap_night.getPixel(x, curY+i-bordersize/2);
		    		    		int gradientNight = 1, gradientDay = 1;
		    		    		// The two weights always add up to bordersize, so the result is a
		    		    		// weighted average. With a positive declination at i=25, the pixel
		    		    		// is 75% day and 25% night, and it fades toward night at the
		    		    		// bottom of the band.
		    		    		if(decDegree>0){
		    		    			gradientNight = i;
		    		    			gradientDay = bordersize-i;
		    		    		}
		    		    		if(decDegree<0){
		    		    			gradientNight = bordersize-i;
		    		    			gradientDay = i;
		    		    		}
		    		    		
		    					int color =  Color.rgb(
		    							(Color.red(colorNight)*gradientNight+Color.red(colorDay)*gradientDay)/bordersize,
		    							(Color.green(colorNight)*gradientNight+Color.green(colorDay)*gradientDay)/bordersize,
		    							(Color.blue(colorNight)*gradientNight+Color.blue(colorDay)*gradientDay)/bordersize
		    							);
		    		    		bitmap_shown.setPixel(x, curY+i-bordersize/2, color);   					
		    				}	
		      			}

		    		}
		            System.gc();
		    	}
			

			}catch (Exception e) {
		
			}
		}
		
        private void draw() {
	        	// Only outside the preview, at most about once an hour (3,600,000 ms). When
	        	// offline, lastAd is set so that the check repeats 2 minutes later.
	        	if(!isPreview() && System.currentTimeMillis()-lastAd>3600000 ){
	        		ConnectivityManager connectivityManager =
	        			(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);  
	        		NetworkInfo activeNetInfo = null;
	        		if(connectivityManager!=null){
	        			activeNetInfo = connectivityManager.getActiveNetworkInfo();
	        		}
	        		
	        		// An ad is requested only when the network is active and connected. lastAd
	        		// then holds back the next request for an hour.
	        		if(activeNetInfo!=null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()){
	        			lastAd = System.currentTimeMillis();
	        			Functions.sendBoolean(adHandler, "openAd", true);	        			
	        		}else{
	        			lastAd = System.currentTimeMillis()-3600000+120000;
	        		}
	            }
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                	// The progress shown is redrawPos*2, so it runs from 0 to 98 percent across
                	// the 50 strips.
                	if(loading){
                        myPaint.setColor(0xff000000);
                        canvas.drawRect(new Rect(0,0,400,400), myPaint);
                        myPaint.setColor(0xffffffff);
                        myPaint.setTextSize(25);	
                		canvas.drawText("loading "+String.valueOf(redrawPos*2)+" %", 100,100, myPaint);
                	}else{
            			if(bitmap_shown!=null){
    	    				// The crop uses the full bitmap height and keeps the screen's aspect
    	    				// ratio. It is centered on xOffset and then clamped to the bitmap. For
    	    				// example, a 480x800 screen and a 2000x1000 bitmap give a centerWidth
    	    				// of 600, and xOffset 0.5 gives a centerLeft of 700.
    	    				int centerWidth = (int) ((width/height)*bitmap_shown.getHeight());
    	    				int centerLeft = (int) (xOffset*bitmap_shown.getWidth()-centerWidth/2);
    	    				int centerTop = 0;
    	    				int centerHeight = bitmap_shown.getHeight();
    	    				if(centerLeft<0)centerLeft=0;
    	    				if(centerLeft+centerWidth>bitmap_shown.getWidth())
    	    				centerLeft = bitmap_shown.getWidth()-centerWidth;
    	    				

    	                	Rect from = new Rect(centerLeft, centerTop, centerLeft + centerWidth,centerTop + centerHeight);
    	                	Rect to = new Rect(0, 0, (int)width, (int)height);
    	                	canvas.drawBitmap(bitmap_shown,from,to, myPaint); 
    	                	if(this.isPreview())
    	        				canvas.drawText("only shown in preview:", 10,80, myPaint);
    	                	if(this.isPreview())
    	        				canvas.drawText("source: NASA Blue Marble", 10,100, myPaint);
    	                	if(this.isPreview())
    	        				canvas.drawText("http://visibleearth.nasa.gov", 10,120, myPaint);

    	                	// onVisibilityChanged reads this time to decide whether to reset
    	                	// redrawCounter.
    	                	lastRedrawTime = System.currentTimeMillis();
                	
            			}
                	}
                }
            } finally {
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
            // Clearing pending runs first leaves at most one drawRunner scheduled. This holds even
            // when onOffsetsChanged calls draw() while a run is already queued.
            handler.removeCallbacks(drawRunner);
            
            if (visible){
            	if(loading){
            		//redraw ASAP when loading the bitmap
            		handler.postDelayed(drawRunner, 1);
            	}else if(redrawCounter<50){
            		//redraw every 100 ms immediately after loading the Bitmap
            		handler.postDelayed(drawRunner, 100);
            	}else{
            		//redraw in a 12 sec interval
            		handler.postDelayed(drawRunner, 12000);
            	}  	
            }
        } 		
    }
}
