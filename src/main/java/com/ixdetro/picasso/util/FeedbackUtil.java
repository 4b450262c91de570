/*
 * Builds a JSON object of diagnostics and attaches it to the Alibaba feedback SDK, then opens the
 * SDK's feedback screen. The diagnostics are network type, screen size, OS version, IP, DNS
 * results for a fixed image host, SD-card install, channel, device and the logged-in user. If any
 * put throws a JSONException, the keys after it are skipped, but the partial object is still
 * attached.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.os.Build;

import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.NetUtil;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackUtil {
	private static final String tag = "FeedbackUtil";

	public static void feedback(final Context context) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("Net", NetUtil.getNetworkType(context));
			// Format: display width x height, then the wallpaper's desired size in brackets, for
			// example "1080x1920(2160x1920)".
			jb.put("Reso",
					DeviceUtil.getDisplayW(context)
							+ "x"
							+ DeviceUtil.getDisplayH(context)
							+ "("
							+ WpDisplayUtil.getInstance(context)
									.getDesiredWidth()
							+ "x"
							+ WpDisplayUtil.getInstance(context)
									.getDesiredHeight() + ")");
			jb.put("sysVersion", Build.VERSION.SDK_INT + "");
			jb.put("sysVersionName", Build.VERSION.RELEASE);
			jb.put("IP", com.ixdetro.analysis.AnalysisUtil.getIP(context));
			List<String> ips = DeviceUtil.getDomainAddresss("img0.images.example");
			jb.put("DomainIps", ips == null ? "[]" : ips.toString());
			jb.put("inSdcard", DeviceUtil.isAppInstallSdcard(context) ? "yes"
					: "no");
			jb.put("Channel", CtxUtil.getUmengChannel(context));
			jb.put("Devices", Build.BRAND + " " + Build.DEVICE + "  "
					+ DeviceUtil.getUniqueID(context));
			jb.put("DevelopeMode", "enable = false tag = test");
			// uid is added whenever a UserUtil instance exists; email and open are added only when
			// it also holds a user.
			if (UserUtil.getInstance() != null) {
				jb.put("uid", UserUtil.getInstance().getUid());
				if (UserUtil.getInstance().getUser() != null) {
					jb.put("email", UserUtil.getInstance().getUser().email);
					jb.put("open", UserUtil.getInstance().getUser().open);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 统一设置用户信息，若第一次进入页面时没有设置，可在后面其它地方设置
		FeedbackAPI.setAppExtInfo(jb);
		FeedbackAPI.openFeedbackActivity();
	}
}
