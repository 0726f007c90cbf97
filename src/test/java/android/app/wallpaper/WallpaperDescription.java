// Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which SDK 35 lacks;
// without it attaching a wallpaper engine fails with NoClassDefFoundError.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public class WallpaperDescription {
	public SparseArray<Rect> getCropHints() {
		// Always gives null, so a caller reading crop hints from a description finds none.
		return null;
	}
}
