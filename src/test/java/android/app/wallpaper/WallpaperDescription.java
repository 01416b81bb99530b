/*
 * Test helper, not part of the app. Robolectric 4.18.1's WallpaperManager shadow names this
 * Android 16 class in its method signatures, and android-all for SDK 35 lacks it; without it,
 * WallpaperManager cannot load under Robolectric on SDK 35.
 */
package android.app.wallpaper;

/**
 * No members are needed; only the name has to resolve when the shadow loads.
 */
public final class WallpaperDescription {
}
