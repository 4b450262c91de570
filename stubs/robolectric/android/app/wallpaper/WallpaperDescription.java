// Stand-in for android.app.wallpaper.WallpaperDescription, an Android 16 class that the SDK 35 jar
// lacks: Robolectric 4.18.1's WallpaperManager shadow names it in a method signature, so without
// it any WallpaperManager call fails to load under the SDK 35 the tests run on. Test class path only.
package android.app.wallpaper;

public final class WallpaperDescription {
}
