/*
 * Manages a downloadable skin. Its metadata bean is fetched from a server and saved to a file, and
 * its zip of images is downloaded and unpacked into a per-skin folder under the app cache, from
 * which the getters build navigation drawables. init must run first to restore the saved bean and,
 * on a background task, delete a skin whose data marks it offline. requestSkinDatas then refreshes
 * the bean and starts the download. State lives in one lazily built instance holding the bean and
 * a validity flag, and path getters that use the bean's id need a bean to be present.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.SkinBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DrawableUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ZipUtil;

import java.io.File;

import org.apache.http.Header;

/**
 * 换肤manager
 */
public class SkinManager {
    private static final String tag = "SkinManager";
    private static final String SKIN_DIR = "skin";
    /**
     * Holds INIT until isValidSkin first runs, then VALID or INVALID from the last check.
     */
    private int mSkinValidFlag = INIT;
    private static final String SKIN_SERIALIZABLE_PATH = "skin_serializable";
    private static final String SKIN_ZIP = "skin_zip";
    private static final int INIT = -1;
    private static final int VALID = 1;
    private static final int INVALID = 2;
    private static final String SKIN_DIR_TEMP = ".skintemp";
    /**
     * 6 * 1024 = 6144 bytes; a skin folder larger than this is taken as already unpacked.
     */
    private static final long SKIN_EXIST_SIZE = 6 * 1024;
    private SkinBean mSkin;

    private static class SkinManagerHolder {
        public static SkinManager sInstance = new SkinManager();
    }

    private static SkinManager getInstance() {
        return SkinManagerHolder.sInstance;
    }


    public static void init(Context context) {
        //从本地恢复皮肤数据
        SkinManager.getInstance().unSerializable(context);
        //异步检测是否需要删除皮肤
        checkSkin(context);
    }

    /**
     * 从服务器端请求最新皮肤数据
     *
     * @param context context
     */
    public static void requestSkinDatas(final Context context) {
        // The request runs asynchronously; the bean is updated only from onSuccess, and a failure
        // leaves the cached bean as it was.
        HttpClientSingleton.getInstance().get(context, UrlUtil.getSkinURL(), new JsonHttpResponseHandler<SkinBean>() {
            @Override
            protected SkinBean parseResponse(String response) throws Throwable {
                // Parsing runs in the handler; a null result is logged in onSuccess and ignored.
                return SkinBean.getMetaInfo().getItemFromJson(response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, SkinBean skinBean) {
                LogUtil.i(tag, "onSuccess response = " + response);
                if (skinBean == null) {
                    LogUtil.i(tag, "response is null");
                    return;
                }
                // The new bean replaces the cached one and is saved before the offline test, so
                // even an offline skin's metadata is kept.
                SkinManager.getInstance().setSkinBean(skinBean);
                SkinManager.getInstance().serializable(context);
                if (skinBean.isOfflineSkin()) {
                    LogUtil.i(tag, "this skin if offline not need download");
                    return;
                }

                // Any Exception or Error from starting the download is printed and logged through
                // CrashlyticsUtil rather than thrown from the callback.
                try {
                    SkinManager.getInstance().downloadSkinRes(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                } catch (Error e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String response, SkinBean skinBean) {
                LogUtil.i(tag, "onFailure response = " + response);
            }
        });
    }

    /**
     * 检测皮肤，如数据离线则删除
     */
    private static void checkSkin(final Context context) {
        final SkinBean bean = SkinManager.getInstance().getSkinBean();
        // Only an offline skin has its files removed; a missing bean, or one not offline, returns
        // at once.
        if (bean == null || !bean.isOfflineSkin()) {
            LogUtil.i(tag, "skin bean is null or skin is valid");
            return;
        }
        LogUtil.i(tag, "skin is invalid will delete");
        new AsyncTaskNew<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The captured bean's zip and its id folder are both removed on a background
                    // task, and any failure is logged through CrashlyticsUtil. The bean itself
                    // stays cached.
                    File zipFile = new File(getZipDir(context), bean.zipFileName());
                    if (zipFile.exists()) {
                        LogUtil.i(tag, "delete skin zip file");
                        zipFile.delete();
                    }
                    LogUtil.i(tag, "skin offline time delete all");
                    FileUtil.deleteDir(new File(getSkinDir(context, bean)));

                } catch (Exception e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                } catch (Error e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * All skin files live under the app's cache directory, which the system may clear.
     */
    private static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    private static String getSkinDir(Context context, SkinBean bean) {
        // Paths are cacheDir/skin/<id> per skin, cacheDir/.skintemp for unpacking and
        // cacheDir/skin_zip for downloads.
        return getCacheDir(context) + File.separator + SKIN_DIR + File.separator + bean.id;
    }

    private static String getSkinDir(Context context) {
        // Reads the current bean's id, so a bean must have been set first.
        return getCacheDir(context) + File.separator + SKIN_DIR + File.separator + SkinManager.getInstance().getSkinBean().id;
    }

    private static String getSkinPathPrefix(Context context) {
        return getSkinDir(context) + File.separator;
    }

    private static String getSkinTempDir(Context context) {
        return getCacheDir(context) + File.separator + SKIN_DIR_TEMP;
    }

    private static String getZipDir(Context context) {
        return getCacheDir(context) + File.separator + SKIN_ZIP;
    }

    public static boolean isValidSkin() {
        // The flag is recomputed on each call from the current bean; no bean counts as invalid.
        if (SkinManager.getInstance().getSkinBean() == null) {
            getInstance().setSkinFlag(INVALID);
            return false;
        }
        if (SkinManager.getInstance().getSkinBean().isValidSkin()) {
            getInstance().setSkinFlag(VALID);
        } else {
            getInstance().setSkinFlag(INVALID);
        }
        return SkinManager.getInstance().getSkinFlag() == VALID;
    }

    public static StateListDrawable getHomeDrawable(Context context) {
        // Each getter joins the current skin folder with a fixed file name. The two-image getters
        // pass a normal and a selected image to DrawableUtil to build a state list.
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "nav_home_normal.png", getSkinPathPrefix(context) + "nav_home_selected.png");
    }

    public static StateListDrawable getPortraitDrawable(Context context) {
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "nav_portrait_normal.png", getSkinPathPrefix(context) + "nav_portrait_selected.png");
    }

    public static StateListDrawable getDiscoverDrawable(Context context) {
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "nav_discover_normal.png", getSkinPathPrefix(context) + "nav_discover_selected.png");
    }

    public static StateListDrawable getComposerDrawable(Context context) {
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "nav_composer_normal.png", getSkinPathPrefix(context) + "nav_composer_selected.png");
    }

    public static StateListDrawable getOnebuyDrawable(Context context) {
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "nav_onebuy_normal.png", getSkinPathPrefix(context) + "nav_onebuy_selected.png");
    }

    public static StateListDrawable getPersonDrawable(Context context) {
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "nav_person_normal.png", getSkinPathPrefix(context) + "nav_person_selected.png");
    }

    public static Drawable getRecommendDrawable(Context context) {
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "home_nav_wp_recommend.png");
    }

    public static Drawable getSubjectDrawable(Context context) {
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "home_nav_wp_subject.png");
    }

    public static Drawable getAvatarDrawable(Context context) {
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "home_nav_avatar.png");
    }

    public static Drawable getHomeSlDrawable(Context context) {
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "nav_res_sl.png");
    }

    public static Drawable getHomeLwDrawable(Context context) {
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "nav_res_lw.png");
    }

    public static Drawable getHomeRtDrawable(Context context) {
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "nav_res_rt.png");
    }

    public static Drawable getHomeSearchDrawable(Context context) {
        return DrawableUtil.getDrawable(getSkinPathPrefix(context) + "search_nav.png");
    }

    private int getSkinFlag() {
        return mSkinValidFlag;
    }

    private void setSkinFlag(int skinValidFlag) {
        mSkinValidFlag = skinValidFlag;
    }

    private void setSkinBean(SkinBean skin) {
        mSkin = skin;
    }

    private SkinBean getSkinBean() {
        return mSkin;
    }

    private long onlineTime() {
        // Both time getters return 0 when no bean is set.
        if (getSkinBean() == null) {
            return 0;
        }
        return getSkinBean().onlineTimeMs;
    }

    private long offlineTime() {
        if (getSkinBean() == null) {
            return 0;
        }
        return getSkinBean().offlineTimeMs;
    }

    private synchronized void serializable(Context context) {
        // Writes the bean to the "skin_serializable" file that unSerializable reads back in init.
        FileUtil.serializableToFile(context, SKIN_SERIALIZABLE_PATH, mSkin);
    }

    private synchronized void unSerializable(Context context) {
        Object stored = FileUtil.unSerializableFromFile(context, SKIN_SERIALIZABLE_PATH);
        if (stored == null)
            return;
        // Anything stored that is not a SkinBean is ignored, leaving the current bean unchanged.
        if (stored instanceof SkinBean) {
            setSkinBean((SkinBean) stored);
        }
    }

    private void downloadSkinRes(final Context context) {
        // A skin without an id or a zip URL has nowhere to unpack or nothing to fetch, so it is
        // skipped.
        if (context == null || mSkin == null
                || TextUtils.isEmpty(mSkin.id)
                || TextUtils.isEmpty(mSkin.zip)) {
            return;
        }
        File downDir = new File(getZipDir(context));
        if (!downDir.exists()) {
            downDir.mkdirs();
        }
        // The second check catches a failed mkdirs, which would leave nowhere to save the
        // download.
        if (!downDir.exists()) {
            LogUtil.w(tag, "mk zip dirs failed");
            return;
        }
        File zipFile = new File(downDir, mSkin.zipFileName());
        // A zip already on disk is unpacked straight away instead of being downloaded again.
        if (zipFile.exists()) {
            LogUtil.i(tag, "zipFile exist");
            unzipFile(context, zipFile.getAbsolutePath());
            return;
        }
        // The handler writes the response into zipFile. The file is unpacked only on success with
        // the file present; a failure is just logged.
        HttpClientSingleton.getInstance().get(context, mSkin.zip, new FileAsyncHttpResponseHandler(zipFile) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                LogUtil.i(tag, "download onFailure statues code = " + statusCode);
                if (throwable != null) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                LogUtil.i(tag, "download onSuccess");
                if (file != null && file.exists()) {
                    LogUtil.i(tag, "download file success file exist = " + file.exists()
                            + " path = " + file.getAbsolutePath());
                    unzipFile(context, file.getAbsolutePath());
                } else {
                    LogUtil.i(tag, "download failed in successed");
                }
            }
        });
    }

    /**
     * The zip file is not deleted after unpacking, so later calls can unpack again from it; one
     * that fails to unpack is deleted.
     */
    private void unzipFile(final Context context, final String zipFilePath) {
        new AsyncTaskNew<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Unpacks to the temporary folder first, then moves everything into the skin
                    // folder and deletes the temporary one.
                    String tmpDir = getSkinTempDir(context), dstDir = getSkinDir(context);
                    final long destDirSize = FileUtil.getFileSize(new File(dstDir));
                    LogUtil.i(tag, "destDirSize = " + destDirSize + "  = " + (destDirSize / 1024) + "kb");
                    // For example, a skin folder holding 20 KB of images is over 6144 bytes and is
                    // not unpacked again, while a folder of 4 KB is.
                    if (destDirSize > SKIN_EXIST_SIZE) {
                        LogUtil.i(tag, "not need unzip skin res");
                        return null;
                    }
                    LogUtil.i(tag, "Start unzip");
                    ZipUtil.unZip(zipFilePath, tmpDir);
                    ZipUtil.MoveAllFileToOneDir(tmpDir, dstDir);
                    FileUtil.deleteFolder(tmpDir);
                    LogUtil.i(tag, "end unzip");
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                    // A zip that can't be unpacked is dropped, so the next request downloads it again.
                    new File(zipFilePath).delete();
                } catch (Error e) {
                    // An Error is logged but, unlike an Exception, leaves the zip in place.
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                }
                return null;
            }
        }.execute();
    }
}
