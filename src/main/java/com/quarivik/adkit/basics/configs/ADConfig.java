package com.quarivik.adkit.basics.configs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One ad position's config, as the remote config holds it (see BaseConfig): whether the position
 * shows ads, its sources in the order to try ("ttad", "gdt", "ksad") and each source's app id and
 * code id.
 */
public class ADConfig {

    private boolean open;
    private List<String> sort;
    private Map<String, String> app_key;
    private Map<String, String> sub_key;

    public boolean hasAD() {
        return open;
    }

    /**
     * A new list on every call, so a caller may drop the sources it has tried.
     */
    public List<String> getSortList() {
        return sort == null ? new ArrayList<String>() : new ArrayList<>(sort);
    }

    /**
     * The source's app id; null when not configured.
     */
    public String getAppKey(String source) {
        return app_key == null ? null : app_key.get(source);
    }

    /**
     * The source's code (position) id; null when not configured.
     */
    public String getSubKey(String source) {
        return sub_key == null ? null : sub_key.get(source);
    }
}
