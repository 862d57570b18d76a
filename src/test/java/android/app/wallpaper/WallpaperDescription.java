package android.app.wallpaper;

/**
 * Host fix: Robolectric 4.18.1's wallpaper-manager shadow names this Android 16 class in its
 * method signatures, which SDK 35 lacks; without it the wallpaper manager can't be created.
 */
public final class WallpaperDescription {
}
