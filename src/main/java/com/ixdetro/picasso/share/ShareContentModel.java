package com.ixdetro.picasso.share;

/**
 * What one share sends: title, text, link and a local image file, plus the Weibo media piece.
 * model and id name the shared item for the share event.
 */
public class ShareContentModel {
	public String model;
	public String id;
	private String title;
	private String desc;
	private String showTartgUrl;
	private String imgFile;
	private SinaWeiboMediaModel sinaWeiboMediaModel;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/** The link the share points at */
	public String getShowTartgUrl() {
		return showTartgUrl;
	}

	public void setShowTartgUrl(String showTartgUrl) {
		this.showTartgUrl = showTartgUrl;
	}

	/** The local image file; "" or null when the share has no image */
	public String getFilePath() {
		return imgFile;
	}

	public void setImgFile(String imgFile) {
		this.imgFile = imgFile;
	}

	public SinaWeiboMediaModel getSinaWeiboMediaModel() {
		return sinaWeiboMediaModel;
	}

	public void setSinaWeiboMediaModel(SinaWeiboMediaModel sinaWeiboMediaModel) {
		this.sinaWeiboMediaModel = sinaWeiboMediaModel;
	}
}
