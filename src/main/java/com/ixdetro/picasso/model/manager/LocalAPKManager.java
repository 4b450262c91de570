/*
 * Remembers one APK path per package name in a process-wide map guarded by the class lock. A later
 * put for the same package replaces the earlier path.
 */
package com.ixdetro.picasso.model.manager;

import java.util.HashMap;

public class LocalAPKManager {
	
	private HashMap<String, String> localApkMap=new HashMap<String, String>();
	
	private static LocalAPKManager getInstance(){
		return LocalAPKManagerHolder.INSTANCE;
	}
	
	private static class LocalAPKManagerHolder {
		public static final LocalAPKManager INSTANCE = new LocalAPKManager();
	}
	
	// Returns the stored path and forgets it
	public synchronized static String apkPath(String packageName){
		// Gives null when no path is stored, so a second call for the same package also gives
		// null.
		return getInstance().localApkMap.remove(packageName);
	}
	
	public synchronized static void put(String packageName,String apkPath){
		getInstance().localApkMap.put(packageName, apkPath);
	}

}
