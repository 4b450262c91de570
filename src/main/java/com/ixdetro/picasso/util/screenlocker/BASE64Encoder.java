package com.ixdetro.picasso.util.screenlocker;

import android.util.Base64;

/**
 * Base64 of bytes on one line (WeatherUtil signs its weather requests with it).
 */
public class BASE64Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
