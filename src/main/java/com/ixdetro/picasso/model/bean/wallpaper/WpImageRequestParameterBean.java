package com.ixdetro.picasso.model.bean.wallpaper;

import java.util.regex.Pattern;

/**
 * The parameters of a wallpaper image request: its URL, whether it goes to a temporary file, the
 * suffix its file gets and where it is saved (null: the wallpaper folder).
 */
public class WpImageRequestParameterBean {

    private final String mUrl;
    private final boolean mIsTemp;
    private final String mSuffix;
    private final String mSavePath;

    public WpImageRequestParameterBean(String url, boolean isTemp, String suffix, String savePath) {
        mUrl = url;
        mIsTemp = isTemp;
        mSuffix = suffix;
        mSavePath = savePath;
    }

    public String getSuffix() {
        return mSuffix;
    }

    /**
     * The pattern whose group 1 is the image's id in its URL: the last path segment before the
     * query, without the suffix. E.g. "http://host/img/wallpaper/w1?w=1080&h=1920" gives "w1".
     */
    public String getMatcher() {
        return "/([^/?#]+?)(?:" + Pattern.quote(mSuffix) + ")?(?:[?#]|$)";
    }
}
