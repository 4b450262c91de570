// Stand-in for the maker's ad network client, which no registry serves: a bundle of ads shown
// together, e.g. the recommended apps.
package com.ixdetro.ad.bean.ixdetro;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdBundleBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<AdBean> ads;

    public AdBundleBean(List<AdBean> ads) {
        this.ads = new ArrayList<>(ads);
    }

    public List<AdBean> getAds() {
        return ads;
    }
}
