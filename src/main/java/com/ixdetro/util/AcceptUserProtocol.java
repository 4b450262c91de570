/*
 * Decides whether a user who is not logged in must agree to the user agreement, and shows a dialog
 * that records the answer. needShowUserProtocol combines login state, a remote config flag and a
 * stored preference. showUserProtocol reads the same preference and either reports acceptance at
 * once or asks the user. Both methods share the KEY_ACCEPT boolean preference, which only the
 * dialog's buttons write, and the result reaches the caller through OperationListener.
 */
package com.ixdetro.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.androidesk.R;

public class AcceptUserProtocol {
    public static final String UserProtocolURL = Const.URL.HOST + "/web_html/service_protocol.html";
    public static final String UserPrivateURL = Const.URL.HOST + "/web_html/wallpaper_privacy.html";
    /**
     * Preference key holding whether the user tapped continue; reading it falls back to false when
     * it was never written.
     */
    private static final String KEY_ACCEPT = "key_user_protocol_accept";
    private static final String tag = "AcceptUserProtocol";

    /**
     * Returns true only when all three hold: the user is not logged in, the online config
     * parameter need_show_user_protocol equals "true" ignoring case, and no acceptance is stored.
     * A missing value or any other value, such as "1", gives false.
     */
    public static boolean needShowUserProtocol(Context context) {
        boolean needShow = false;
        if (UserUtil.isLogin()) {
            needShow = false;
        } else {
            needShow = "true".equalsIgnoreCase(UmengOnlineUtil.getConfigParam(context,
                    "need_show_user_protocol"));
            if (needShow) {
                boolean isAccept = PrefUtil.getBoolean(context, KEY_ACCEPT,
                        false);
                needShow = !isAccept;
            }
        }
        return needShow;
    }

    /**
     * Returns true only when the dialog was shown, in which case the listener is called later from
     * a button. If acceptance is already stored, accept() runs synchronously and false is
     * returned. If building or showing the dialog throws, false is returned and the listener is
     * not called.
     */
    public static boolean showUserProtocol(final Context context,
                                           final OperationListener listener) {
        boolean isAccept = PrefUtil.getBoolean(context, KEY_ACCEPT, false);
        if (isAccept) {
            LogUtil.i(tag, "showUserProtocol KEY_ACCEPT = true");
            if (listener != null) {
                listener.accept();
            }
            return false;
        } else {
            try {
                LogUtil.i(tag, "showUserProtocol");
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                        context);
                builder.setTitle(R.string.notice);
                View userProtocolView = LayoutInflater.from(context).inflate(
                        R.layout.user_protocol, null);
                TextView userProtocolTv = (TextView) userProtocolView
                        .findViewById(R.id.user_protocol_tv);
                // The HTML font tag colours only the agreement wording, which marks the text as
                // the tappable part.
                String str = "继续该操作，表示您同意<font color=\"#366aa4\">用户协议</font>";
                userProtocolTv.setText(Html.fromHtml(str));
                builder.setViewInWidtherSpeace(userProtocolView);
                // Tapping anywhere on the text opens the service protocol page in the in-app web
                // view and leaves the dialog open.
                userProtocolTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = UserProtocolURL;
                        WebActivity.launch(v.getContext(), url);
                    }
                });
                // The positive button is the one that declines: it stores false, calls reject and
                // dismisses.
                builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefUtil.putBoolean(context, KEY_ACCEPT, false);
                        if (listener != null) {
                            listener.reject();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                // The negative button is the one that agrees, and only it stores true, so later
                // calls skip the dialog.
                builder.setNegativeButton("继续",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                PrefUtil.putBoolean(context, KEY_ACCEPT, true);
                                if (listener != null) {
                                    listener.accept();
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                builder.setNegativeButtonSelected(true);
                builder.show();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Receives the user's answer, either from a dialog button or directly inside showUserProtocol
     * when acceptance is already stored.
     */
    public interface OperationListener {
        void accept();

        void reject();
    }
}
