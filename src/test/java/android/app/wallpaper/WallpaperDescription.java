// Test host only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
// method signatures, and SDK 35 lacks it, so WallpaperManager fails to load without this empty class.
package android.app.wallpaper;

/**
 * Only its existence matters; the shadow's signatures name it, and nothing here constructs it.
 */
public final class WallpaperDescription {
}
