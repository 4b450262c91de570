// Stand-in for the maker's ad network client, which no registry serves: how many ad tabs a
// detail screen of each kind gets (the content server's /v1/ad/config "appdetail").
package com.ixdetro.ad.bean.ixdetro.sub;

public class AppDetailConfigBean {
    private Integer wallpaper;
    private Integer ring;
    private Integer live;
    private Integer lock;
    private Integer l3_dv;
    private Integer appwall_dv;

    public Integer getWallpaper() {
        return wallpaper;
    }

    public Integer getRing() {
        return ring;
    }

    public Integer getLive() {
        return live;
    }

    public Integer getLock() {
        return lock;
    }

    public Integer getL3_dv() {
        return l3_dv;
    }

    public Integer getAppwall_dv() {
        return appwall_dv;
    }
}
