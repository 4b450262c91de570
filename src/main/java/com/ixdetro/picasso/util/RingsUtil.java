/*
 * Registers a downloaded sound file with the media store and makes it the default ringtone,
 * notification sound or alarm. From Android 6 on, each setter first needs permission to write
 * system settings. Without it, the setter opens the system page for granting it and returns false,
 * so the caller must try again afterwards. With permission, the setter marks the role in
 * ContentValues and getUri inserts or updates the file's media row, using getAudioId to find an
 * existing one. RingtoneManager then stores the returned Uri as the default. The delete methods
 * remove the media row by file path and then the file.
 */
package com.ixdetro.picasso.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.util.CtxUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 铃声下载写入帮助类.
 */
public class RingsUtil {


    /**
     * 设置来电
     * 路径必须是文件地址.
     */
    public static boolean setCalling(Context ctx, RtBean rtBean) {
        // 如果当前系统大于等于 23，且没有写入系统权限，弹出引导至设置界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(ctx)) {
            // Opens the write-settings screen for this package; NEW_TASK is added because ctx may
            // not be an Activity. Either way false is returned and nothing is set.
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + ctx.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {//授权了或者没有版本控制的，直接设置
            //准备数据
            ContentValues values = new ContentValues();
            // Exactly one role flag is true. The others are written as false, so a reused row
            // loses any earlier role.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            try {
                // getUri inserts or updates the media row before the default is set. A missing
                // file (no Uri) or an exception from either step returns false.
                Uri uri = getUri(ctx,rtBean, values);
                if (uri == null) {
                    return false;
                }
                RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE, uri);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 获取uri地址.
     */
    public static Uri getUri(Context ctx, RtBean rtBean, ContentValues values) throws IOException {
        // Callers may pass null values; a fresh set then carries only the file columns.
        if (values == null) {
            values = new ContentValues();
        }
        File file = rtBean.getDownLoadFile();
        Uri uri = null;
        // A missing file, or one not on disk, gives a null Uri, which the setters treat as
        // failure.
        if (file != null && file.exists()) {
            String path = file.getAbsolutePath();
            // -1 means no media row has this path yet and selects one of the two insert branches
            // below; any other id means the existing row is updated.
            int id = getAudioId(ctx, path);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, rtBean.name);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, rtBean.name);
            // the type of the sound file fid names (its .ring copy tells none), else MP3
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(rtBean.fid));
            values.put(MediaStore.MediaColumns.MIME_TYPE, type != null ? type : "audio/mpeg");
            values.put(MediaStore.Audio.Media.DURATION, rtBean.duration);
            values.put(MediaStore.MediaColumns.SIZE, rtBean.size);
            // The table Uri is chosen from the path, so internal and external storage paths go to
            // their own tables.
            Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(path);
            if (id == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the media store names the row's file itself: the row is made
                // without the path, and the ringtone is copied to the file the row names.
                values.remove(MediaStore.MediaColumns.DATA);
                uri = ctx.getContentResolver().insert(audioUri, values);
                Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                cursor.moveToFirst();
                File copy = new File(cursor.getString(0));
                CtxUtil.closeDBCursor(cursor);
                // mkdirs runs before the copy because the named folder may not exist yet, and
                // REPLACE_EXISTING lets a file already there be overwritten.
                copy.getParentFile().mkdirs();
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else if (id == -1) {
                // Before Android 10 the row is inserted with DATA pointing at the downloaded file
                // itself, so no copy is made.
                uri = ctx.getContentResolver().insert(audioUri, values);
            } else {
                // For an existing row the Uri is the table Uri plus the id. The update matches
                // rows by the same path, so all duplicates get the new values.
                uri = Uri.withAppendedPath(audioUri, "" + id);
                ctx.getContentResolver().update(audioUri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            }
        }
        return uri;
    }

    /**
     * 获取铃声文件id.
     */
    public static int getAudioId(Context ctx, String filePath) {
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
        Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
        int id = -1;
        // If several rows share the path, the loop keeps the id of the last one; a null or empty
        // cursor leaves -1.
        while (cursor != null && cursor.moveToNext()) {
            id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        }
        CtxUtil.closeDBCursor(cursor);
        return id;
    }

    public static boolean deleteAudioId(Context ctx, String filePath) {
        try {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
            // Deletes every row whose DATA equals the path. True means no exception was thrown,
            // even when no row matched.
            ctx.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 设置通知.
     */
    public static boolean setNotification(Context ctx, RtBean rtBean) {
        // Uses the same permission gate and flow as setCalling, with only the notification flag
        // true and TYPE_NOTIFICATION as the default that gets set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(ctx)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + ctx.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            //准备数据
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            try {
                Uri uri = getUri(ctx,rtBean, values);
                if (uri == null) {
                    return false;
                }
                RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION, uri);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 设置闹铃.
     */
    public static boolean setAlarm(Context ctx, RtBean rtBean) {
        // Uses the same flow again with only the alarm flag true, setting TYPE_ALARM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(ctx)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + ctx.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            //准备数据
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            try {
                Uri uri = getUri(ctx,rtBean, values);
                if (uri == null) {
                    return false;
                }
                RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_ALARM, uri);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 删除铃声(file).
     *
     * @param filePath 铃声的文件地址
     */
    public static boolean deleteRing(Context ctx, String filePath) {
        try {
            // Removes the media row first, then the file. The result tells only whether an
            // exception occurred, since the return values of deleteAudioId and File.delete are not
            // checked.
            deleteAudioId(ctx, filePath);
            File file = new File(filePath);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean deleteRing(Context ctx, File file) {
        // Works like the path overload, taking the path from the File.
        try {
            deleteAudioId(ctx, file.getAbsolutePath());
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
