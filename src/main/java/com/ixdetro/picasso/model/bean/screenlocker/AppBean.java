package com.ixdetro.picasso.model.bean.screenlocker;

/**
 * An app installed on the device, as the screen locker lists them (IxdetroApplication keeps the
 * list).
 */
public class AppBean {

    public String name;
    public String pkgName;
}
