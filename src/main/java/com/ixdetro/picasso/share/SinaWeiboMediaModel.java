package com.ixdetro.picasso.share;

/**
 * The media piece of a Weibo share (web page, music, video or voice), copied by ShareToSinaWeibo
 * into the Weibo object of that type.
 */
public class SinaWeiboMediaModel {
	public ShareToSinaWeibo.SinaWeiboMediaType type;
	public String title;
	public String description;
	/** Local image for the thumbnail; empty uses the launcher icon */
	public String thumbImagePath;
	public String actionUrl;
	public String dataUrl;
	public String dataHdUrl;
	/** Length in seconds */
	public int duration;
	public String defaultText;
}
