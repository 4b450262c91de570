/*
 * Builds request URLs for the weather data endpoint, each signed with an HMAC-SHA1 key, and turns
 * the service's Chinese weather description text into an icon resource id. getFinalUrl stamps the
 * current time and calls getInterfaceURL. That method assembles the query string, signs it through
 * getKey and HmacSHA1Encrypt, then appends a shortened appid and the key. The icon lookup is
 * separate from the URL path and keeps no state.
 */
package com.ixdetro.picasso.util.screenlocker;

import com.androidesk.R;
import com.ixdetro.picasso.Const;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds signed request URLs for the weather data service and maps weather description text to
 * drawable icons. The service answers at the app's server setting (Const.URL.HOST).
 */
public class WeatherUtil {

    private static final String ENCODING = "UTF-8";
    private static final String MAC_NAME = "HmacSHA1";
    private static final BASE64Encoder base64Encoder = new BASE64Encoder();
    private static final String private_key = "YOUR_PRIVATE_KEY";
    private static final String appid = "YOUR_APP_ID";
    /**
     * Every request URL starts with this prefix, so the query parameters are appended directly
     * after the "?".
     */
    private static final String url_header = Const.URL.HOST + "/data/?";

    /**
     * 加密
     */
    public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey)
            throws Exception {
        // Both key and message are encoded as UTF-8 bytes. The raw SHA-1 MAC is 20 bytes and is
        // returned unencoded, so callers must encode it before putting it in a URL.
        byte[] data = encryptKey.getBytes(ENCODING);
        // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称

        SecretKeySpec secretKeySpec = new SecretKeySpec(data, MAC_NAME);

        // 生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(MAC_NAME);
        // 用给定密钥初始化 Mac 对象
        mac.init(secretKeySpec);

        byte[] text = encryptText.getBytes(ENCODING);
        // 完成 Mac 操作
        return mac.doFinal(text);
    }

    /**
     * Signs strURL with HMAC-SHA1, Base64-encodes the 20-byte digest, then URL-encodes that text,
     * because Base64 output may contain "+", "/" and "=", which would otherwise break the query
     * string.
     */
    public static String getKey(String strURL, String private_key) throws Exception{
        String strEncode = "";
        byte[] bkey = HmacSHA1Encrypt(strURL, private_key);
        strEncode = BASE64Encoder.encode(bkey);
        strEncode = URLEncoder.encode(strEncode, "UTF-8");
        return strEncode;
    }

    public static String getInterfaceURL(String areaid, String type, String date) throws Exception{
        // The query ends with "&appid=" and no value yet. The signature is computed over this text
        // followed by the full appid, while the URL actually sent carries only the first six
        // characters of appid.
        String url = url_header + "areaid="+areaid+"&type="+type+"&date="+date+"&appid=";
        String key = getKey(url+appid, private_key);
        // Throws StringIndexOutOfBoundsException if appid is shorter than six characters;
        // getFinalUrl turns that into a null result.
        String appidSub = appid.substring(0, 6);
        url +=appidSub+"&key="+key;

        return  url;
    }

    public static String getFinalUrl(String areaid, String type){
        // The time stamp has minute precision and 12 digits (year, month, day, hour, minute), read
        // from the device clock in its default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        String date = df.format(new Date());
        String finalUrl=null;
        // Any failure while encoding or signing is printed and swallowed, so callers receive null
        // and must check for it.
        try {
            finalUrl = getInterfaceURL(areaid, type, date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return finalUrl;
    }


    /**
     * Compares the description against each known text in order and returns the first match. Only
     * clear, cloudy and shower text have night variants, and text matching nothing falls back to
     * the clear icon for the given time of day. A null weatherType throws NullPointerException.
     */
    public static int getWeatherTypeResId(String weatherType,boolean isNight) {
        if (weatherType.equalsIgnoreCase("晴")) {
            return isNight ? R.drawable.w_00_night : R.drawable.w_00;
        } else if (weatherType.equalsIgnoreCase("多云")) {
           return isNight ? R.drawable.w_01_night : R.drawable.w_01;
        } else if (weatherType.equalsIgnoreCase("阴")) {
            return R.drawable.w_02;
        } else if (weatherType.equalsIgnoreCase("阵雨")) {
            return isNight ? R.drawable.w_03_night : R.drawable.w_03;
        } else if (weatherType.equalsIgnoreCase("雷阵雨")) {
            return R.drawable.w_04;
        } else if (weatherType.equalsIgnoreCase("雷阵雨并伴有冰雹")) {
            return R.drawable.w_05;
        } else if (weatherType.equalsIgnoreCase("雨夹雪")) {
            return R.drawable.w_06;
        } else if (weatherType.equalsIgnoreCase("小雨")) {
            return R.drawable.w_07;
        } else if (weatherType.equalsIgnoreCase("中雨")) {
           return R.drawable.w_08;
        } else if (weatherType.equalsIgnoreCase("大雨")) {
            return R.drawable.w_09;
        } else if (weatherType.equalsIgnoreCase("暴雨")) {
            return R.drawable.w_10;
        } else if (weatherType.equalsIgnoreCase("大暴雨") || weatherType.equalsIgnoreCase("特大暴雨")) {
            return R.drawable.w_11;
        } else if (weatherType.equalsIgnoreCase("阵雪")) {
            return R.drawable.w_13;
        } else if (weatherType.equalsIgnoreCase("小雪")) {
            return R.drawable.w_14;
        } else if (weatherType.equalsIgnoreCase("中雪")) {
            return R.drawable.w_15;
        } else if (weatherType.equalsIgnoreCase("大雪")) {
          return R.drawable.w_16;
        } else if (weatherType.equalsIgnoreCase("暴雪")) {
            return R.drawable.w_17;
        } else if (weatherType.equalsIgnoreCase("雾")) {
            return R.drawable.w_18;
        } else if (weatherType.equalsIgnoreCase("冻雨")) {
            return R.drawable.w_19;
        } else if (weatherType.equalsIgnoreCase("沙尘暴")) {
            return R.drawable.w_20;
        } else if (weatherType.equalsIgnoreCase("小雨-中雨")) {
            return R.drawable.w_08;
        } else if (weatherType.equalsIgnoreCase("中雨-大雨")) {
            return R.drawable.w_09;
        } else if (weatherType.equalsIgnoreCase("大雨-暴雨")) {
            return R.drawable.w_10;
        } else if (weatherType.equalsIgnoreCase("暴雨-大暴雨") || weatherType.equalsIgnoreCase("大暴雨-特大暴雨")) {
            return R.drawable.w_11;
        } else if (weatherType.equalsIgnoreCase("小雪-中雪")) {
            return R.drawable.w_15;
        } else if (weatherType.equalsIgnoreCase("中雪-大雪")) {
            return R.drawable.w_16;
        } else if (weatherType.equalsIgnoreCase("大雪-暴雪")) {
            return R.drawable.w_17;
        }else if (weatherType.equalsIgnoreCase("浮尘")|| weatherType.equalsIgnoreCase("扬沙")
                ||weatherType.equalsIgnoreCase("强沙尘暴")|| weatherType.equalsIgnoreCase("飑")||
                weatherType.equalsIgnoreCase("龙卷风")){
            return R.drawable.w_20;
        }else if (weatherType.equalsIgnoreCase("弱高吹雪")){
            return R.drawable.w_16;
        }else if (weatherType.equalsIgnoreCase("轻霾")|| weatherType.equalsIgnoreCase("霾")){
            return R.drawable.w_18;
        }else {
            return  isNight ? R.drawable.w_00_night : R.drawable.w_00;
        }
    }
}
