package com.ixdetro.picasso.view.wallpaper;

/**
 * What a change of the wallpaper auto-change switch ended in: auto change on or off.
 */
public enum AutoChangeType {
	OpenAutoChange, CloseAutoChange
}
