/*
 * Models one entry of a shortcut list, either a launchable app (APP) or the MORE placeholder, and
 * persists the list as a JSON array in SlPrefs. writeJson stores only APP entries and raises a
 * changed flag. readJson rebuilds items from that string, drops packages that
 * CtxUtil.checkApkExist rejects and puts a MORE item first, while readJsonUnfiltered keeps every
 * stored entry and adds no MORE item. When no string is stored, both readers fall back to
 * CtxUtil.getDefaultAppItem, and each rebuilt item looks up its own icon through PackageManager.
 */
package com.ixdetro.picasso.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppItem {
	/**
	 * Type values; writeJson only writes APP items, so a MORE entry is not stored.
	 */
	public static final int APP = 0;
	public static final int MORE = 1;
	
	private Drawable icon;
	private String name;
	private String pkgName;
	private String activityName;
	private int type;

	public AppItem(){
	}
	
	/**
	 * Leaves name, package, activity and icon null; readJson uses it for the MORE placeholder.
	 */
	public AppItem(int type){
		this.type = type;
	}
	
	public AppItem(Context context, int type, String name, String pkg, String activity) {
		this.pkgName = pkg;
		this.activityName = activity;
		this.type = type;
		this.name = name;

		// Resolves the explicit component and takes the icon of the first match; if nothing
		// matches or the lookup throws, icon stays null while the other fields are already set.
		PackageManager pm = context.getPackageManager();
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkg, activity));
			List<ResolveInfo> list = pm.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (list != null && list.size() > 0) {
				ResolveInfo info = list.get(0);
				icon = info.loadIcon(pm);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same icon lookup as the five-argument constructor, but the type is fixed to APP and the name
	 * comes last.
	 */
	public AppItem(Context context, String pkg, String activity, String name) {
		this.type = APP;
		this.pkgName = pkg;
		this.activityName = activity;
		this.name = name;

		PackageManager pm = context.getPackageManager();

		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkgName, activity));
			List<ResolveInfo> list = pm.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (list != null && list.size() > 0) {
				ResolveInfo info = list.get(0);
				icon = info.loadIcon(pm);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeJson(Context context, List<AppItem> list) {
		JSONArray whiteJson = new JSONArray();
		try {
			for (int i = 0; i < list.size(); ++i) {
				AppItem item = list.get(i);
				// Skips MORE and any other non-APP entry, so the placeholder that readJson adds is
				// not saved back.
				if (item.getType() != AppItem.APP) {
					continue;
				}
				JSONObject whiteObj = new JSONObject();
				whiteObj.put("name", item.getName());
				whiteObj.put("pkgName", item.getPkgName());
				whiteObj.put("activityName", item.getActivityName());
				whiteJson.put(whiteObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.e(context, "----whiteJson" + whiteJson.toString());
		SlPrefs.setShortcutAppList(context, whiteJson.toString());
		SlPrefs.setShortcutAppListChanged(context, true);
	}

	public static List<AppItem> readJson(Context context) {
		String jsonstring = SlPrefs.getShortcutAppList(context);
		LogUtil.i(context, "jsonstring = " + jsonstring);
		JSONArray json;

		List<AppItem> itemList = new ArrayList<AppItem>();

		// Only an empty or absent string falls back to defaults; a stored "[]", as written for a
		// list holding only MORE, yields no apps, so readJson then returns just the MORE item.
		if (!TextUtils.isEmpty(jsonstring)) {
			try {
				json = new JSONArray(jsonstring);
			} catch (JSONException e) {
				json = null;
				e.printStackTrace();
			}
			for (int i = 0; i < json.length(); ++i) {
				JSONObject item = json.optJSONObject(i);
				// optString gives an empty string for a missing key, so an incomplete entry still
				// produces an item with empty fields.
				String name = item.optString("name");
				String pkgName = item.optString("pkgName");
				String activityName = item.optString("activityName");
				// Entries whose package is rejected are dropped from the result but stay in
				// storage until the next writeJson.
				if(CtxUtil.checkApkExist(context,pkgName)){
					AppItem appItem = new AppItem(context, APP, name, pkgName,activityName);
					itemList.add(appItem);
				}
			}
		}else{
			itemList.addAll(CtxUtil.getDefaultAppItem(context));
		}

		AppItem appItem = new AppItem(MORE);
		// The MORE item always sits at index 0, ahead of stored or default apps.
		itemList.add(0,appItem);
		LogUtil.e(context, "----readJson===="+itemList.size());
		return itemList;
	}
	
	public static List<AppItem> readJsonUnfiltered(Context context) {
		String jsonstring = SlPrefs.getShortcutAppList(context);
		JSONArray json;

		List<AppItem> itemList = new ArrayList<AppItem>();
		if (!TextUtils.isEmpty(jsonstring)) {
			try {
				json = new JSONArray(jsonstring);
			} catch (JSONException e) {
				json = null;
				e.printStackTrace();
			}
			
			// Unlike readJson, every stored entry becomes an item without a package check and no
			// MORE item is added; an entry whose activity does not resolve keeps a null icon.
			for (int i = 0; i < json.length(); ++i) {
				JSONObject item = json.optJSONObject(i);
				String name = item.optString("name");
				String pkgName = item.optString("pkgName");
				String activityName = item.optString("activityName");
				AppItem appItem = new AppItem(context, APP, name, pkgName,activityName);
				itemList.add(appItem);
			}
		}else{
			itemList.addAll(CtxUtil.getDefaultAppItem(context));
		}
		LogUtil.e(context, "----readJsonUnfiltered===="+itemList.size());
		return itemList;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
