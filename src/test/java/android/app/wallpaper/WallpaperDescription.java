package android.app.wallpaper;

/**
 * Test-only placeholder. Robolectric 4.18.1's wallpaper shadow names this class of Android 16 in
 * its fields and methods; on Android 15 it is missing, and WallpaperManager, which the pattern
 * screens ask for the wallpaper, then fails to load. Only its name is needed.
 */
public final class WallpaperDescription {
}
