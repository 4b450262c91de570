/*
 * Keeps one process-wide string map behind static synchronized accessors, and stores it as a
 * serialized file named by sManagerPath. init reads the file in the background and merges it in
 * onPostExecute, so a stored value replaces any entry with the same key that was put before the
 * load finished. save writes the whole map in the background. Built on this map are markers keyed
 * by user, device and post, and a daily share counter that only grows while a share URL is
 * pending.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class KVManager {

	private final static String tag="KVManager";
	
	private static final String sManagerPath = "kv_manager_path";
	
	public static final String SHARE_WEBURL = "share_weburl";

	/**
	 * Static synchronized methods lock KVManager.class, and init and save lock the same object, so
	 * all access to this map shares one lock.
	 */
	private HashMap<String, String> mHashMap=new HashMap<String, String>();

	private static KVManager getInstance() {
		return KVManagerHolder.sInstance;
	}

	private static class KVManagerHolder {
		public static final KVManager sInstance = new KVManager();
	}

	public synchronized static boolean containsKey(String key) {
		// The holder always creates the instance. The map checks cover a map replaced with null
		// through setHashMap.
		if(getInstance()==null){
			return false;
		}
		if(getInstance().getHashMap()==null){
			return false;
		}
		return getInstance().getHashMap().containsKey(key);
	}

	public synchronized static void put(String key, String value) {
		if(getInstance()==null){
			return;
		}
		if(getInstance().getHashMap()==null){
			return;
		}
		getInstance().getHashMap().put(key, value);
	}

	public synchronized static String get(String key) {
		if(getInstance()==null){
			return null;
		}
		if(getInstance().getHashMap()==null){
			return null;
		}
		return getInstance().getHashMap().get(key);
	}

	public synchronized static void init(final Context context) {
		new AsyncTask<Void, Void, HashMap<String, String>>() {

			@SuppressWarnings("unchecked")
			@Override
			protected HashMap<String, String> doInBackground(Void... voids) {
				HashMap<String, String> map=null;
				try{
					LogUtil.i(tag, "init start");
					// A missing or unreadable file, or any Exception or Error, yields null, and
					// then nothing is merged.
					map=(HashMap<String, String>)FileUtil.unSerializableFromFile(context, sManagerPath);
					LogUtil.i(tag, "init end map = "+map);
				}catch(Exception e){
					e.printStackTrace();
					return null;
				}catch(Error e){
					e.printStackTrace();
					return null;
				}
				if(map==null){
					return null;
				}
				return map;
			}

			@Override
			protected void onPostExecute(HashMap<String, String> result) {
				super.onPostExecute(result);
				if(result!=null){
					// Takes the class lock so the merge does not interleave with puts made on
					// other threads.
					synchronized (KVManager.class) {
						getInstance().getHashMap().putAll(result);
					}
				}
			}
		}.execute();
	}

	/**
	 * Writes the current map on a background thread, holding the class lock so no put changes it
	 * meanwhile. Changes since the last save are lost if the process ends first.
	 */
	public synchronized static void save(final Context context) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try{
					LogUtil.i(tag, "save start");
					synchronized (KVManager.class) {
						FileUtil.serializableToFile(context, sManagerPath, getInstance().getHashMap());
					}
					LogUtil.i(tag, "save end");
				}catch(Exception e){
					e.printStackTrace();
				}catch(Error e){
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	public HashMap<String, String> getHashMap() {
		return mHashMap;
	}

	public void setHashMap(HashMap<String, String> hashMap) {
		mHashMap = hashMap;
	}
	
	/**
	 * The key is uid, device id and posid joined with no separator. Only whether the key is
	 * present matters, not its value.
	 */
	public static boolean isUpLocalCache(Context context,String posid){
		try{
			String uuid=DeviceUtil.getUniqueID(context);
			boolean rs=KVManager.containsKey(UserUtil.getInstance().getUid()+uuid+posid);
			LogUtil.i(tag, "isUpLocalCache rs = "+rs);
			return rs;
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		return false;
	}
	
	public static void putUpComment(Context context,String posid){
		try{
			String uuid=DeviceUtil.getUniqueID(context);
			// The empty value is just a marker for isUpLocalCache. It survives a restart only if
			// save runs first.
			put(UserUtil.getInstance().getUid()+uuid+posid,"");
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Null becomes "", which clears the pending URL, so increaseShareCount stops counting.
	 */
	public static void putShareURL(String shareURL){
		if(TextUtils.isEmpty(shareURL)){
			shareURL="";
		}
		KVManager.put(shareWebURLKey(), shareURL);
	}
	
	public static String getShareURL(){
		return KVManager.get(shareWebURLKey());
	}
	
	/**
	 * Builds the prefix, "_" and the local yyyyMMdd date. Each day therefore reads a fresh key,
	 * and the count starts over. Returns "" only if formatting throws.
	 */
	private static String shareCountKey(String keyPrefix){
		try{
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			String todayTime=sdf.format(new Date(System.currentTimeMillis()));
			return keyPrefix+"_"+todayTime;
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		return "";
	}
	
	public static void increaseShareCount(){
		increaseShareCount(SHARE_WEBURL);
	}
	
	public static String decreaseShareCount(){
		// Returns the count after the decrease, as "0" when none is stored for today.
		decreaseShareCount(SHARE_WEBURL);
		return shareCount();
	}
	
	public static void decreaseShareCount(String keyPrefix){
		try{
			if(TextUtils.isEmpty(keyPrefix)){
				LogUtil.i(tag, "keyPrefix is null");
				return;
			}
			String key=shareCountKey(keyPrefix);
			if(TextUtils.isEmpty(key)){
				LogUtil.i(tag, "key is null");
				return;
			}
			// For example, "3" becomes "2", "0" stays "0", and a missing count becomes "0".
			String count=shareCount(keyPrefix);
			if(TextUtils.isEmpty(count)){
				count="0";
			}else if(TextUtils.isDigitsOnly(count)){
				int innerCount=Integer.parseInt(count);
				count=innerCount-1<0 ? "0" : ""+(innerCount-1);
			}else{
				count="0";
			}
			put(key, count);
			LogUtil.i(tag, "get key = "+key+" count = "+get(key));
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
	}
	
	// Counts a share only while a share URL is pending, then clears it
	public static void increaseShareCount(String keyPrefix){
		try{
			if(TextUtils.isEmpty(keyPrefix)){
				LogUtil.i(tag, "uid is null");
				return;
			}
			String key=shareCountKey(keyPrefix);
			if(TextUtils.isEmpty(key)){
				LogUtil.i(tag, "key is null");
				return;
			}
			// With no pending share URL, nothing is counted.
			String shareWebURL=KVManager.getShareURL();
			if(TextUtils.isEmpty(shareWebURL)){
				return;
			}
			
			String count=shareCount(keyPrefix);
			if(TextUtils.isEmpty(count)){
				count="1";
			}else if(TextUtils.isDigitsOnly(count)){
				// For example, "4" becomes "5". A digit string beyond int range makes parseInt
				// throw, and the catch leaves the stored count unchanged.
				count=""+(Integer.parseInt(count)+1);
			}else{
				count="1";
			}
			put(key, count);
			LogUtil.i(tag, "get key = "+key+" count = "+get(key));
			// Clearing the URL means one putShareURL followed by two increases counts only 1.
			putShareURL("");
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Always returns digits, "0" when nothing is stored for today.
	 */
	public static String shareCount(){
		String count=shareCount(SHARE_WEBURL);
		if(TextUtils.isEmpty(count)||!TextUtils.isDigitsOnly(count)){
			count="0";
		}
		return count;
	}
	
	public static String shareCount(String keyPrefix){
		try{
			String key=shareCountKey(keyPrefix);
			if(TextUtils.isEmpty(key)){
				LogUtil.i(tag, "key is null");
				return "";
			}
			String rsStr=KVManager.get(key);
			if(TextUtils.isEmpty(rsStr)||!TextUtils.isDigitsOnly(rsStr)){
				rsStr="";
			}
			return rsStr;
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * A single fixed key shared by all users. Unlike the share count keys, it carries no date.
	 */
	public static String shareWebURLKey(){
		return "share_web_key";
	}
}
