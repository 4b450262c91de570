/*
 * Gates optional SDK features on server config read from ConfigMapLoader's response map. Every
 * is...Enable check first calls isDisable, which switches all features off when disable_version
 * equals this build's version name and the channel matches disable_channel, either as a plain
 * string or as an entry of a JSON array parsed by getList. Only after that is the feature's own
 * key compared to the exact string "true". The singleton instance starts the work:
 * startIpipService posts a delayed IpipRunnable on the main looper, which requests the location
 * permissions and starts IpipService from both the onClose and onFinish callbacks.
 */
package com.ixdetro.picasso.util;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdetro.third.IpipService;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.quarivik.dict.ConfigMapLoader;
import com.quarivik.utils.permissions.PermissionChecker;
import com.quarivik.utils.permissions.PermissionItem;
import com.quarivik.utils.permissions.PermissionSimpleCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SdkUtils {
    /**
     * Keys into the response map; the two disable keys apply to every feature, and each enable key
     * guards one feature.
     */
    private static final String KEY_DISABLE_CHANNEL = "disable_channel";
    private static final String KEY_DISABLE_VERSION = "disable_version";
    private static final String KEY_ENABLE_TRANSFER = "transfer_enable";
    private static final String KEY_ENABLE_IPIP = "ipip_service_enable";
    private static final String KEY_ENABLE_SIMILAR = "similarweb_enable";
    private static final String KEY_ENABLE_LAHUO = "lahuo_sdk_enable";
    private static final String KEY_ENABLE_LZY = "lzy_sdk_enable";

    /**
     * Parses a JSON array string into its non-empty items in order, e.g. ["a","","b"] gives [a,
     * b]. Null gives an empty list. A string that is not a JSON array, such as a bare channel
     * name, fails in the JSONArray constructor before any item is added, so it is logged and the
     * empty list is returned.
     */
    @NonNull
    public static ArrayList<String> getList(@Nullable String str) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (str != null) {
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    String item = array.optString(i);
                    // Empty items are dropped so they can never match a channel.
                    if (!TextUtils.isEmpty(item)) {
                        arrayList.add(item);
                    }
                }
            } catch (Exception e) {
                LogUtil.i("logger", e.getLocalizedMessage() + ",str=" + str);
            }
        }
        return arrayList;
    }

    /**
     * True only when both the version and the channel match the kill-switch config. Example:
     * version name 5.2, channel ch1, disable_version 5.2 and disable_channel ["ch1","ch2"] gives
     * true; disable_version 5.3 gives false whatever the channel. TextUtils.equals treats two
     * nulls as equal, so a missing disable_version matches only a null version name.
     */
    public static boolean isDisable(Context context) {
        boolean disabled;
        String channel = CtxUtil.getUmengChannel(context);
        String versionName = CtxUtil.getVersionName(context);
        Map<String, String> responseMap = ConfigMapLoader.getInstance().getResponseMap();
        // A key absent from the map yields null, which getList turns into an empty list.
        String disableChannel = responseMap.get(KEY_DISABLE_CHANNEL);
        String disableVersion = responseMap.get(KEY_DISABLE_VERSION);
        List<String> arrayList = getList(disableChannel);
        // disableChannel may hold one channel name, matched by equality, or a JSON array, matched
        // by membership; a single name fails JSON parsing, so only the equality test can match it.
        if (TextUtils.equals(disableVersion, versionName) && (TextUtils.equals(channel, disableChannel) || arrayList.contains(channel))) {
            disabled = true;
        } else {
            disabled = false;
        }
        LogUtil.i("logger", "isDisable:" + disabled);
        return disabled;
    }

    public static boolean isTransferEnable(@NonNull Context context) {
        Map<String, String> responseMap = ConfigMapLoader.getInstance().getResponseMap();
        // A feature is on only if no kill switch applies and its key holds exactly "true"; the
        // comparison is case-sensitive, so a missing key or "TRUE" reads as off. The same pattern
        // repeats for each feature below.
        boolean enabled = !isDisable(context) && TextUtils.equals(responseMap.get(KEY_ENABLE_TRANSFER), "true");
        LogUtil.i("logger", "isTransferEnable:" + enabled);
        return enabled;
    }

    public static boolean isIpipEnable(@NonNull Context context) {
        Map<String, String> responseMap = ConfigMapLoader.getInstance().getResponseMap();
        boolean enabled = !isDisable(context) && TextUtils.equals(responseMap.get(KEY_ENABLE_IPIP), "true");
        LogUtil.i("logger", "isIpipEnable:" + enabled);
        return enabled;
    }

    public static boolean isSimilarWebEnable(@NonNull Context context) {
        Map<String, String> responseMap = ConfigMapLoader.getInstance().getResponseMap();
        boolean enabled = !isDisable(context) && TextUtils.equals(responseMap.get(KEY_ENABLE_SIMILAR), "true");
        LogUtil.i("logger", "isSimilarWebEnable:" + enabled);
        return enabled;
    }

    public static boolean isLaHuoEnable(@NonNull Context context) {
        Map<String, String> responseMap = ConfigMapLoader.getInstance().getResponseMap();
        boolean enabled = !isDisable(context) && TextUtils.equals(responseMap.get(KEY_ENABLE_LAHUO), "true");
        LogUtil.i("logger", "isLaHuoEnable:" + enabled);
        return enabled;
    }

    public static boolean isLSYEnable(@NonNull Context context) {
        Map<String, String> responseMap = ConfigMapLoader.getInstance().getResponseMap();
        boolean enabled = !isDisable(context) && TextUtils.equals(responseMap.get(KEY_ENABLE_LZY), "true");
        LogUtil.i("logger", "isLSYEnable:" + enabled);
        return enabled;
    }

    //SingleInstance
    private static class Holder {
        /**
         * Built on the first getInstance call, when the JVM initializes the holder class.
         */
        private static SdkUtils instance = new SdkUtils();
    }

    public static SdkUtils getInstance() {
        return Holder.instance;
    }
    //SingleInstance  结束

    public void startLaHuo(@Nullable Context context) {
        if (context == null) return;
        boolean lahuo = SdkUtils.isLaHuoEnable(context);
        boolean lsy = SdkUtils.isLSYEnable(context);
    }

    /**
     * The enable check runs once at call time and is not repeated when the delayed runnable fires.
     */
    public void startIpipService(@Nullable Context context, long delayMillis) {
        if (context == null) return;
        if (SdkUtils.isIpipEnable(context)) {
            LogUtil.i("logger", "准备启动ipip");
            // The runnable keeps the context weakly, so a context collected before delayMillis
            // elapses turns the run into a no-op.
            new Handler(context.getMainLooper()).postDelayed(new IpipRunnable(context), delayMillis);
        } else {
            LogUtil.i("logger", "ipip disable");
        }
    }

    private static class IpipRunnable implements Runnable {
        private final WeakReference<Context> contextRef;

        IpipRunnable(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            // Any exception from building or running the permission request is caught and printed,
            // so it does not escape into the main looper.
            try {
                Context context = contextRef.get();
                if (context == null) return;
                LogUtil.i("logger", "ipip start");
                // Both location permissions are requested in one multi-permission check; each item
                // carries the label shown for it.
                List<PermissionItem> permissions = new ArrayList<>();
                permissions.add(new PermissionItem(Manifest.permission.ACCESS_COARSE_LOCATION, "定位"));
                permissions.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, "定位"));
                PermissionChecker.create(context)
                        .permissions(permissions)
                        .checkMultiPermission(new PermissionSimpleCallback() {
                            @Override
                            public void onClose() {
                                // From here the callbacks capture context strongly, keeping it
                                // alive while the permission checker holds them.
                                IpipService.start(context, new IpipService.OnCompleteListener() {
                                    @Override
                                    public void onComplete(String error) {
                                        LogUtil.i("logger", "ipip complete");
                                    }
                                });
                            }

                            @Override
                            public void onFinish() {
                                IpipService.start(context, new IpipService.OnCompleteListener() {
                                    @Override
                                    public void onComplete(String error) {
                                        LogUtil.i("logger", "ipip complete");
                                    }
                                });
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
