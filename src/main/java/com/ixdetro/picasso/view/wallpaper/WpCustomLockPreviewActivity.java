package com.ixdetro.picasso.view.wallpaper;

/**
 * The lock-screen preview the wallpaper detail bar opens with the image it chose: the saved
 * wallpaper, or the preview copy of a copyrighted one. It is the WpLockPreviewActivity screen.
 */
public class WpCustomLockPreviewActivity extends WpLockPreviewActivity {
}
