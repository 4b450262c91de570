/*
 * Keeps a local folder of splash images in step with a list of AdSplashBean entries. syncSplash
 * downloads each bean's image unless its file already exists, then deletes every .jpg in the
 * folder that no current bean maps to. File names come only from the image URL's hash code and the
 * bean id, so a bean keeps the same path across runs and its file is reused. A download is written
 * to the cache directory first and moved into the splash folder only if it is larger than 10
 * bytes. getInstance lazily creates one shared instance, and getSplashDefault returns the bundled
 * drawable as a bitmap.
 */
package com.ixdetro.picasso.view.splash;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.picasso.Const;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashManager {

    private final static  String tag = SplashManager.class.getSimpleName();

    private static SplashManager instance;

    public static SplashManager getInstance() {
        if (instance == null) {
            synchronized (SplashManager.class) {
                if (instance == null) {
                    instance = new SplashManager();
                }
            }
        }
        return instance;
    }

    private SplashManager() {
    }

    /**
     * 获得固定的默认开屏
     */
    public Bitmap getSplashDefault(Context context) {
        return ImgUtil.loadBitmapFromRes(context, R.drawable.splash);
    }

    public String getSplashFilePath(AdSplashBean bean) {
        // mergeSplash compares this string with getAbsolutePath of the listed files, so files
        // match only when Const.Dir.LOCAL_SPLASH is already an absolute path.
        return Const.Dir.LOCAL_SPLASH + File.separator +
                getSplashFileName(bean);
    }

    public String getSplashFileName(AdSplashBean bean) {
        // A bean whose image URL is null throws NullPointerException here, from hashCode.
        return bean.getImg().hashCode() + bean.getId() + ".jpg";
    }

    /**
     * 保存开屏数据
     *
     * @param beanList
     */
    public void syncSplash(List<AdSplashBean> beanList) {
        // A null or empty list returns before mergeSplash, so the files already stored are kept
        // rather than all deleted.
        if (beanList == null || beanList.isEmpty()) {
            return;
        }
        for (AdSplashBean bean : beanList) {
            // Downloads block on network reads in the calling thread, so this must run off the
            // Android main thread.
            downloadSplashImg(bean);
        }

        // 简单处理文件 先删除不需要的
        mergeSplash(beanList);
    }

    private void mergeSplash(List<AdSplashBean> beanList) {
        String dir = Const.Dir.LOCAL_SPLASH;
        File file = new File(dir);
        if (!file.exists()){
            return;
        }

        // The map serves only as a set of wanted paths; its values are unused.
        HashMap<String ,String> map = new HashMap<>();
        for (AdSplashBean bean : beanList){
            LogUtil.i(tag,"getSplashFilePath(bean) = "+getSplashFilePath(bean));
            map.put(getSplashFilePath(bean),"");
        }

        File[] files = file.listFiles();
        List<File> needDelFiles = new ArrayList<>();
        for (File f : files){
            // Only .jpg files can be deleted, so other files in the folder survive. Example: with
            // beans A and B, and a folder holding A.jpg, B.jpg, C.jpg and note.txt, only C.jpg is
            // deleted.
            if (!map.containsKey(f.getAbsolutePath())&& f.getAbsolutePath().endsWith(".jpg")){
                needDelFiles.add(f);
            }
        }
        LogUtil.i(tag, "needDelFiles size = " + needDelFiles.size());

        for (File f : needDelFiles){
            f.delete();
        }

    }


    private void downloadSplashImg(AdSplashBean bean) {
        if (bean == null) return;


        String dirPath = Const.Dir.LOCAL_SPLASH;

        File dir = new File(dirPath);
        // If the folder is missing and cannot be created, the method logs a warning and skips this
        // bean.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.w(this, "mk splash dir failed");
            return;
        }

        String fileName = getSplashFileName(bean);

        String path = dir.getAbsolutePath() + File.separator + fileName;

        //缓存路径
        File cacheDir = new File(Const.Dir.CACHE);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The cache file uses the same name it will have in the splash folder, so the rename below
        // keeps the name.
        String cacheLocation = Const.Dir.CACHE + File.separator + fileName;

        LogUtil.i(this, "update-save", path);

        String downloadUrl = bean.getImg();

        try {
            //如果文件存在就不下载了
            File splashFile = new File(path);
            // An existing final file ends the method before any stream is opened, so a bean is
            // fetched only while its file is absent.
            if(splashFile.exists()){
                return;
            }
            FileOutputStream fos = new FileOutputStream(cacheLocation);
            InputStream in = null;
            try {
                URL url = new URL(downloadUrl);
                in = url.openStream();
                byte[] buffer = new byte[4096];
                int numRead = -1;
                while ((numRead = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, numRead);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed read deletes the partial cache file, and the finally block still closes
                // both streams. The length check below then sees 0 for the missing file and skips
                // the move.
                new File(cacheLocation).delete();
            } finally {
                if (in != null) {
                    in.close();
                }
                fos.close();
            }
            File cacheFile = new File(cacheLocation);
            //过小的文件视为无效，不移到开屏目录
            if (cacheFile.length() > 10){
                cacheFile.renameTo(new File(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
