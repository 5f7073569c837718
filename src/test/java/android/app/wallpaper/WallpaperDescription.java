// Robolectric 4.18.1's wallpaper shadow names this class, which Android SDK 35 lacks; without it
// WallpaperManager fails to load. Empty on purpose: nothing here reads it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
