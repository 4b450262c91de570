// Stand-in for the maker's ad network client, which no registry serves: a splash ad as the
// content server's /v1/ad/splash answers it.
package com.ixdetro.ad.bean.ixdetro;

public class AdSplashBean {
    private int id;
    private String img;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }
}
