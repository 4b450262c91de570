// Stand-in for the maker's ad network client, which no registry serves: one ad as the content
// server's /v1/ad answers it ({id,pos,index,title,desc,type:apk|web,pkg,target,material{img}}).
package com.ixdetro.ad.bean.ixdetro;

import java.io.Serializable;

public class AdBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String pos;
    /** The 1-based place in the content list that the ad takes. */
    private int index;
    private String title;
    private String desc;
    private String type;
    private String pkg;
    /** The apk to download or the page to open. */
    private String target;
    private MaterialBean material;
    /** The ad's order among the ads of its position. */
    private transient int position;

    public static class MaterialBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String img;

        public String getImg() {
            return img;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdPos() {
        return pos;
    }

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPkg() {
        return pkg;
    }

    public String getTarget() {
        return target;
    }

    public MaterialBean getMaterialBean() {
        return material;
    }

    public boolean isApk() {
        return "apk".equals(type);
    }

    public boolean isWeb() {
        return "web".equals(type);
    }
}
