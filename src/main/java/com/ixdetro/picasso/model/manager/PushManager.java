/*
 * Turns an incoming push, either a UMessage or a JSON string, into a system notification. Each
 * path parses the input into a PushMsgbean, builds a notification from it and posts it; a null
 * notification posts nothing. The tap target is the message's action when it uses the app's own
 * scheme, otherwise the main screen. Messages about a user are shown only when that user is the
 * one logged in.
 */
package com.ixdetro.picasso.model.manager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.MainActivity;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送相关
 */
public class PushManager {

    private final static String tag = "PushManager";
    private static final String SCHEME_USER = "androidesk://user";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showNotification(Context context, UMessage msg) {
        LogUtil.i(tag, "context = " + context);
        // Both overloads differ only in how the bean is parsed.
        PushMsgbean msgbean = new PushMsgbean(msg);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = getNotification(context, msgbean);
        if (n == null) {
            LogUtil.i(tag, "invalid notification");
            return;
        }
        // The fixed id 0 means each new push replaces the one before in the notification shade.
        nm.notify(0, n);
    }

    /**
     * 点击推送消息跳转指定页面
     *
     * @param context     上下文
     * @param messageBody 消息体
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showNotification(Context context, String messageBody) {
        LogUtil.i(tag, "context = " + context);
        PushMsgbean msgbean = new PushMsgbean(messageBody);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = getNotification(context, msgbean);
        if (n == null) {
            LogUtil.i(tag, "invalid notification");
            return;
        }
        nm.notify(0, n);
    }

    public static PendingIntent getContentPendingIntent(Context context, PushMsgbean msgbean) {
        if (msgbean == null) {
            return null;
        }
        PendingIntent pendingIntent;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        LogUtil.i(tag, "action = " + msgbean.getAction());
        // Only actions starting with the app scheme prefix become the intent's data and its
        // "action" extra; any other action is ignored.
        if (!TextUtils.isEmpty(msgbean.getAction())) {
            String action = msgbean.getAction();
            if (action.startsWith("androidesk")) {
                // For example, a user action ending in "/42" is kept only when the logged-in uid
                // is "42". Otherwise the whole notification is dropped by returning null.
                if (isUserInfoAction(action)) {
                    //用户信息相关消息,若当前用户未登录或消息不属于当前用户则不显示
                    if (!isCurrentUser(context, action)) {
                        return null;
                    }
                }
                intent.setData(Uri.parse(msgbean.getAction()));
                intent.putExtra("action", msgbean.getAction());
                LogUtil.i(tag, intent.getDataString());
            }
        }
        // With no usable data the intent is pointed explicitly at MainActivity, so a tap opens the
        // main screen.
        if (intent.getData() == null || TextUtils.isEmpty(intent.getData().toString())) {
            intent.setClass(context, MainActivity.class);
        }
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        return pendingIntent;
    }

    /**
     * A user action counts as the current user's only when someone is logged in and the action
     * string ends with "/" and that uid.
     */
    private static boolean isCurrentUser(Context context, String action) {
        // Non-user actions never count as the current user's.
        if (isUserInfoAction(action)) {
            // A missing uid, null or empty, counts as not the current user.
            String userId = UserUtil.getLoginUid(context, null);
            if (TextUtils.isEmpty(userId)) {
                return false;
            } else {
                if (action.endsWith("/" + userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isUserInfoAction(String action) {
        boolean ret = false;
        if (TextUtils.isEmpty(action)) {
            return ret;
        }
        // Matching is by prefix only, so the user scheme and anything after it count as user
        // actions.
        if (action.startsWith(SCHEME_USER)) {
            ret = true;
        }
        return ret;
    }

    private static Notification getNotification(Context context, PushMsgbean msgbean) {
        if (msgbean == null) {
            return null;
        }
        PendingIntent pendingIntent = getContentPendingIntent(context, msgbean);
        if (pendingIntent == null) {
            return null;
        }
        Notification n;
        // The title serves as both ticker and content title; the content text is the message body.
        String ticker = msgbean.getTitle();
        String contentTitle = msgbean.getTitle();
        String contentText = msgbean.getContent();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setTicker(ticker);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        n = builder.build();

        // Auto-cancel removes the notification once tapped. Sound and vibration defaults are added
        // only when the message asks for them.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        if (msgbean.isVoice()) {
            n.defaults |= Notification.DEFAULT_SOUND;
        }
        if (msgbean.isVibrate()) {
            n.defaults |= Notification.DEFAULT_VIBRATE;
        }
        return n;
    }

    /**
     * 收到的推送消息的解析格式化类
     */
    public static class PushMsgbean {
        //通知标题
        private String mTitle;
        //通知信息
        private String mContent;
        //点击通知之后的行为描述
        private String mAction;
        //通知是否开启声音
        private boolean mVoice;
        //通知是否开启振动
        private boolean mVibrate;
        //此消息是否删除
        private boolean mDelete;

        /**
         * 针对服务器自定义发送的服务
         *
         * @param msgBody
         */
        public PushMsgbean(String msgBody) {
            // Unparsable JSON is printed and leaves every field at its default, null for strings
            // and false for flags.
            JSONObject json = null;
            try {
                json = new JSONObject(msgBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json == null) {
                return;
            }
            // optString gives "" and optBoolean gives false for a missing key, so absent fields
            // never become null here.
            mTitle = json.optString("title");
            mContent = json.optString("content");
            mAction = json.optString("action");
            mVoice = json.optBoolean("voice");
            mVibrate = json.optBoolean("vibrate");
            mDelete = json.optBoolean("delete");
        }

        public PushMsgbean(UMessage msg) {
            // A null message leaves all fields at their defaults.
            if (msg == null) {
                return;
            }
            mTitle = msg.title;
            // The content text comes from the message's custom payload, and the action from its
            // extra map under "action".
            mContent = msg.custom;

            LogUtil.i(tag, "msg extra = " + msg.extra);
            mAction = msg.extra.get("action");
            try {
                mVoice = msg.play_sound;
                mVibrate = msg.play_vibrate;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getTitle() {
            return mTitle;
        }

        public String getContent() {
            return mContent;
        }

        public String getAction() {
            return mAction;
        }

        public boolean isVoice() {
            return mVoice;
        }

        public boolean isVibrate() {
            return mVibrate;
        }

        public boolean isDelete() {
            return mDelete;
        }
    }

}
