package com.ixdetro.picasso.model.bean;

/**
 * An item that is a file the user can keep on the device (wallpaper, avatar, live wallpaper...).
 */
public abstract class EntityItemBean extends ItemBean {

    private static final long serialVersionUID = 4919127385315913434L;

    /** The local file, for downloaded items */
    public String filePath;
    /** Selected in a local list's select mode */
    public boolean isSelected;
    /** Stands in a list for an ad */
    public boolean isAd;
}
