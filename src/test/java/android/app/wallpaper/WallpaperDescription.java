/*
 * Stand-in for android.app.wallpaper.WallpaperDescription (API 36), for the tests only: the
 * android-all 15 jar has no such class, yet Robolectric 4.18.1's ShadowWallpaperManager names it in
 * its method signatures, so WallpaperManager cannot even load under Robolectric without it. Empty:
 * nothing the app runs creates or reads one.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
