package com.ixdetro.picasso;

/**
 * The app's constants: directories, switches, and the content server's addresses.
 */
public class Const {

    public static class URL {
        /**
         * The content server: the one setting that points the app at a server, the system property
         * androidesk.server, or this machine.
         */
        public static final String HOST = System.getProperty("androidesk.server", "http://localhost:8960");

        public static class Wp {
            /** Wallpapers of several categories at once: ?cids=a,b&skip=&limit=&order= */
            public static final String IMG_LIST_CATE_BATCH = HOST + "/v1/wallpaper/category/batch";
        }
    }
}
