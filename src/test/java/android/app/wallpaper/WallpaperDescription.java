package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this class of SDK 36 in its methods; the
 * SDK 35 jar the tests run on lacks it, so WallpaperManager could not load without this stand-in.
 */
public final class WallpaperDescription {
}
