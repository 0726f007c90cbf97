/*
 * Drives the live wallpaper service end to end under Robolectric with native graphics. start binds
 * the service and attaches an engine through the same binder call the system uses. It then swaps
 * in ScreenHolder, so every frame lands in a bitmap, and reports a surface and makes the engine
 * visible. Tests advance the paused main looper with run and inspect the screen bitmap, the
 * engine's bitmap_shown field and the activities it started. The clock is set before the service
 * exists, so the map depends on the UTC time each test passes in.
 */
package de.brabeLix.earthDayAndNightFree;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.util.ArrayMap;
import android.view.Display;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;

import java.time.Duration;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperServiceTest {
	// A screen as tall as the map, so that the map is drawn 1:1; the window is 300 of its 1000 columns.
	static final int W = 300, H = 500;
	/**
	 * Compared by exact equality with getPixel, so a change to the engine's colours must be made
	 * here too.
	 */
	static final int DAY = 0xff2e6db4, NIGHT = 0xff0a1430, BLACK = 0xff000000;

	final ScreenHolder holder = new ScreenHolder();
	WallpaperService.Engine engine;

	/** Stands in for the engine's surface: what the engine draws lands in screen. */
	static class ScreenHolder extends BaseSurfaceHolder {
		/**
		 * Same size as the surface reported in start, so the engine draws the whole W by H frame
		 * into it.
		 */
		final Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		/**
		 * Counts lockCanvas calls; the tick test reads it as the number of frames drawn.
		 */
		int draws;

		/**
		 * Every lock wraps the same bitmap, so each frame overwrites the last and posting has
		 * nothing to do.
		 */
		@Override public Canvas lockCanvas() { draws++; return new Canvas(screen); }
		@Override public void unlockCanvasAndPost(Canvas canvas) {}
		@Override public void onUpdateSurface() {}
		@Override public void onRelayoutContainer() {}
		@Override public boolean onAllowLockCanvas() { return true; }
		@Override public boolean isCreating() { return false; }
		@Override public void setKeepScreenOn(boolean screenOn) {}
	}

	/**
	 * attach needs a connection, but the tests check nothing the engine sends back, so every
	 * callback is dropped.
	 */
	static class Connection extends IWallpaperConnection.Stub {
		@Override public void attachEngine(IWallpaperEngine engine, int displayId) {}
		@Override public void engineShown(IWallpaperEngine engine) {}
		@Override public ParcelFileDescriptor setWallpaper(String name) { return null; }
		@Override public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {}
		@Override public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {}
	}

	/** Binds the service and attaches its engine as Android does, then shows it at the given UTC time. */
	private void start(boolean preview, String utc) throws Exception {
		// Set before the service is created, so the engine's first map is computed for this
		// instant.
		SystemClock.setCurrentTimeMillis(Instant.parse(utc).toEpochMilli());
		MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
				.attach(new Connection(), new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, W, H,
						new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		// Runs what attach queued on the main looper, so the engine exists before it is looked up.
		run(0);
		ArrayMap<?, ?> engines = ReflectionHelpers.getField(service, "mActiveEngines");
		// With one attached engine it sits at index 0; calling start again replaces engine with
		// the new service's engine.
		engine = ReflectionHelpers.getField(engines.valueAt(0), "mEngine");
		// Replaces the engine's own holder, so its lockCanvas calls reach the screen bitmap.
		ReflectionHelpers.setField(engine, "mSurfaceHolder", holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
		engine.onVisibilityChanged(true);
	}

	private void run(long millis) {
		// Runs every main-looper message due within millis; 0 runs only what is already due.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private Bitmap map() {
		return ReflectionHelpers.getField(engine, "bitmap_shown");
	}

	/**
	 * Counts pure white pixels in the half-open box from left and top up to right and bottom; used
	 * to detect drawn text.
	 */
	private int whitePixels(int left, int top, int right, int bottom) {
		int count = 0;
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++)
				if (holder.screen.getPixel(x, y) == 0xffffffff) count++;
		return count;
	}

	private Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Columns 500 (noon) and 0 (midnight) at rows 10, 250 and 495, as the map shows them at utc. */
	private void assertMap(String utc, int... expected) throws Exception {
		start(true, utc);
		run(10);
		// Ten milliseconds in, the loading frame is still showing: black at the middle of the
		// right edge and white text in the band checked below.
		assertEquals("loading screen", BLACK, holder.screen.getPixel(W - 1, H / 2));
		assertTrue("loading text", whitePixels(100, 75, 300, 105) > 0);
		// A second later the map is loaded; map() reads bitmap_shown directly, not the screen.
		run(1000);
		int[] rows = {10, 250, 495};
		for (int i = 0; i < 6; i++)
			assertEquals(utc + " pixel " + i, expected[i], map().getPixel(i < 3 ? 500 : 0, rows[i % 3]));
	}

	@Test
	public void mapShowsDayWhereTheSunIsUp() throws Exception {
		// Northern summer: day down to the far south at noon, polar day in the north at midnight.
		assertMap("2026-06-21T12:00:00Z", DAY, DAY, NIGHT, DAY, NIGHT, NIGHT);
		// Southern summer: the same mirrored.
		assertMap("2026-12-21T12:00:00Z", NIGHT, DAY, DAY, NIGHT, NIGHT, DAY);
	}

	@Test
	public void panningMovesTheWindowAndClampsIt() throws Exception {
		start(false, "2026-03-01T06:00:00Z");
		run(1000);
		float[] offsets = {0f, 0.5f, 1f};
		// The map is 1000 wide and the screen 300, so the window can move 700 columns; xOffset 0.5
		// gives 0.5 × 700 = 350.
		int[] lefts = {0, 350, 700};
		for (int i = 0; i < 3; i++) {
			engine.onOffsetsChanged(offsets[i], 0, 0.25f, 0, 0, 0);
			// The whole screen must equal that 300 by 500 slice of the map, pixel for pixel.
			assertTrue("xOffset " + offsets[i], holder.screen.sameAs(Bitmap.createBitmap(map(), lefts[i], 0, W, H)));
		}
	}

	@Test
	public void previewShowsCreditsAndOpensNoAd() throws Exception {
		start(true, "2026-03-01T06:00:00Z");
		run(1000);
		// Three text lines with baselines 80, 100 and 120; each is looked for in the band from 12
		// to 3 pixels above its baseline.
		for (int baseline = 80; baseline <= 120; baseline += 20)
			assertTrue("credit line at " + baseline, whitePixels(10, baseline - 12, W, baseline - 3) > 0);
		assertNull(nextStartedActivity());
	}

	@Test
	public void ticksStopWhileHiddenOrDestroyed() throws Exception {
		start(true, "2026-03-01T06:00:00Z");
		run(1000);
		// Taken after loading, so the next 12 s must add exactly one draw.
		int draws = holder.draws;
		run(12000);
		assertEquals("one tick every 12 s once loaded", draws + 1, holder.draws);
		engine.onVisibilityChanged(false);
		run(60000);
		assertEquals("hidden", draws + 1, holder.draws);
		engine.onVisibilityChanged(true);
		// Showing the engine again draws at once, without waiting for the next tick.
		run(0);
		assertEquals("shown again", draws + 2, holder.draws);
		engine.onSurfaceDestroyed(holder);
		run(60000);
		assertEquals("surface destroyed", draws + 2, holder.draws);
	}

	@Test
	public void adOpensOnlyOnlineAndRetriesLater() throws Exception {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Kept so the network can be restored after it is cleared.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start(false, "2026-03-01T06:00:00Z");
		run(1000);
		assertNull("offline", nextStartedActivity());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// About 13 s after the failed attempt and back online, still no ad.
		run(12000);
		assertNull("online again, but within 2 minutes", nextStartedActivity());

		// A fresh service an hour later on the clock, online from the start, opens the ad with no
		// wait.
		start(false, "2026-03-01T07:00:00Z");
		run(0);
		Intent ad = nextStartedActivity();
		assertNotNull("online", ad);
		assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), Admob.class), ad.getComponent());
		// A service context can start an activity only in a new task.
		assertTrue((ad.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
