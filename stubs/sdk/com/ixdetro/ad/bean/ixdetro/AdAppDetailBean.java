// Stand-in for the maker's ad network client, which no registry serves: an advertised page shown
// as an extra tab of a detail screen (made from a web ad: its title and its page).
package com.ixdetro.ad.bean.ixdetro;

public class AdAppDetailBean {
    private final String id;
    private final String name;
    private final String url;

    public AdAppDetailBean(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    /** The id of the ad it was made from. */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
