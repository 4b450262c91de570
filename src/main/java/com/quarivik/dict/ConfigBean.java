package com.quarivik.dict;

import java.util.Map;

/**
 * The remote config (the "res" of GET /v1/config), parsed with Gson: the key/value map, the rate
 * prompt rule and the latest version's update offer.
 */
public class ConfigBean {
    private Map<String, String> map;
    private AppRate app_rate;
    private AppUpdate app_update;

    public Map<String, String> getMap() {
        return map;
    }

    public AppRate getApp_rate() {
        return app_rate;
    }

    public AppUpdate getApp_update() {
        return app_update;
    }

    /**
     * When to ask for a rating: rate_limit_time is the most prompts ever, rate_interval "1" asks
     * once only, "2" once per app start.
     */
    public static class AppRate {
        private boolean enable_rate;
        private String rate_limit_time;
        private String rate_interval;

        public boolean isEnable_rate() {
            return enable_rate;
        }

        public String getRate_limit_time() {
            return rate_limit_time;
        }

        public String getRate_interval() {
            return rate_interval;
        }
    }

    /**
     * The latest version: where to get it, whether it must be installed, and what it brings.
     */
    public static class AppUpdate {
        private boolean enable_up;
        private String version_name;
        private boolean force_update;
        private boolean update_by_market;
        private String file_url;
        private String file_size;
        private String title_normal;
        private String version_log;

        public boolean isEnable_up() {
            return enable_up;
        }

        public String getVersion_name() {
            return version_name;
        }

        public boolean isForce_update() {
            return force_update;
        }

        public boolean isUpdate_by_market() {
            return update_by_market;
        }

        public String getFile_url() {
            return file_url;
        }

        public String getFile_size() {
            return file_size;
        }

        public String getTitle_normal() {
            return title_normal;
        }

        public String getVersion_log() {
            return version_log;
        }
    }
}
