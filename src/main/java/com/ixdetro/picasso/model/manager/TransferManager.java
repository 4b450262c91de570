/*
 * Turns an incoming Intent into a screen: the address comes from the Intent's data string, or
 * failing that its "action" extra, and must begin with the androidesk prefix. transferAction
 * checks the input and passes the parsed Uri to the one shared instance. transfer picks a handler
 * by host: detail, album, subject, web or user. Detail and album addresses name a content type and
 * an id in their path; subject and user addresses give only an id. Web addresses carry a url
 * query. A user address that arrives while a saved login is still being restored waits for the
 * login on a timer before it opens a page.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.user.AnotherHomeActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransferManager {
    private static final String tag =  TransferManager.class.getSimpleName();

    public static final String SCHEMEM = "androidesk";
    private static final String HOST_DETAIL = "detail";
    private static final String HOST_ALBUM = "album";
    private static final String HOST_SUBJECT = "subject";
    private static final String HOST_WEB = "web";
    private static final String HOST_USER = "user";

    private static final String WP = "wp";
    private static final String PORTRAIT = "portrait";
    private static final String LW = "lw";
    private static final String SL = "sl";
    private static final String RT = "rt";
    private static final String KEY_ACTION = "action";
    
    /**
     * Tags the delayed poll message so handleMessage can ignore any other message on the login
     * handler.
     */
    private static final int LOGIN_MSG_WHAT = 1001;

    /**
     * The holder class builds the one instance the first time this is called, so the static entry
     * point reaches the instance methods through it.
     */
    private static TransferManager getInstance() {
        return TransferManagerHolder.sInstance;
    }

    private static class TransferManagerHolder {
        public static final TransferManager sInstance = new TransferManager();
    }

    private TransferManager() {
    }

    private static final String AVATAR = "avatar";

    /**
     * Set anew on each user address that must wait for login; the poll callback posts its next
     * check through this field.
     */
    private Handler mLoginHandler;
    
    /**
     * Does nothing for a null context or intent, an empty action or a string without the scheme
     * prefix. Any Exception or Error is printed and swallowed, so a bad address never reaches the
     * caller.
     */
    public static void transferAction(Context context, Intent intent) {
        LogUtil.i(tag, "transferAction context = " + context + " intent = " + intent);
        if (intent == null || context == null) {
            return;
        }

        try {
            Uri data = null;
            String action = null;
            
            // The data string wins; the "action" extra is read only when there is no data or it is
            // empty.
            if (intent.getData() != null) {
            	action = intent.getData().toString();
            }
            
            LogUtil.i(tag, "action datastring = " + action);
            
            if (TextUtils.isEmpty(action)) {
            	action = intent.getStringExtra(KEY_ACTION);
            }

            LogUtil.i(tag, "action extra string = " + action);
            
            if (TextUtils.isEmpty(action)) {
            	return;
            }

        	data = Uri.parse(action);
        	
            LogUtil.i(tag, "transferAction data = " + data);
            
            // The check compares only the start of the whole string, so it does not compare the
            // parsed scheme exactly.
            if (!data.toString().startsWith(SCHEMEM)) {
                return;
            }

            getInstance().transfer(context, data);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The host is matched without regard to case. An empty host, or one not in the list, opens
     * nothing.
     */
    public void transfer(Context context,Uri data) {
        if (context == null || data == null) {
            return;
        }

        String host = data.getHost();

        if (TextUtils.isEmpty(host)) {
            return;
        }

        if (host.equalsIgnoreCase(HOST_DETAIL)) {
            hostDetail(context, data);
        } else if (host.equalsIgnoreCase(HOST_ALBUM)) {
            hostAlbum(context, data);
        } else if (host.equalsIgnoreCase(HOST_SUBJECT)) {
            hostSubject(context, data);
        } else if (host.equalsIgnoreCase(HOST_WEB)) {
            hostWeb(context, data);
        } else if (host.equalsIgnoreCase(HOST_USER)) {
            hostUser(context, data);
        }
        LogUtil.e(tag, "system not support");
    }

    /**
     * Shows the op_failed toast and returns null when data is null; otherwise returns the Uri's
     * path segments unchanged after logging each one.
     */
    private List<String> getPathSegments(Context context, Uri data) {
        if (data == null) {
            ToastUtil.showToast(context, R.string.op_failed);
            return null;
        }

        List<String> paths = data.getPathSegments();

        for (String path:data.getPathSegments()) {
            LogUtil.i(tag, "path = "+ path);
        }

        return paths;
    }    

    public void launchWp(Context context, String id) {
        WpBean bean = new WpBean();
        bean.id = id;

        launchDetailActivity(context, bean);
    }
    
    public void launchPortrait(Context context, String id) {
    	PortraitWpBean bean = new PortraitWpBean();
    	bean.id = id;
    	
    	launchDetailActivity(context, bean);
    }

    public void launchLw(Context context, String id) {
        LwBean bean = new LwBean();
        bean.id = id;
        launchDetailActivity(context, bean);
    }

    public void launchSl(Context context, String id) {
        SlBean bean = new SlBean();
        bean.id = id;
        launchDetailActivity(context, bean);
    }

    public void launchRt(Context context, String id) {
        RtBean bean = new RtBean();
        bean.id = id;
        launchDetailActivity(context, bean);
    }
    
    public void launchAvatar(Context context, String id) {
    	AvatarBean bean = new AvatarBean();
    	bean.id = id;
    	launchDetailActivity(context, bean);
    }

    public void launchAlbum(Context context, ItemMetaInfo contentMetaInfo, String id) {
    	AlbumBean bean = new AlbumBean();
    	bean.id = id;
    	bean.contentMetaInfo = contentMetaInfo;
    	
        AlbumDetailActivity.launch(context, bean, contentMetaInfo);
    }

    /**
     * Wraps the bean in a one-item list and opens the detail screen at position 0, so the screen
     * starts with only the id that came from the address.
     */
    private <T extends ItemBean> void launchDetailActivity(Context context, T bean) {    	
        ArrayList<T> wpItems = new ArrayList<T>();
        wpItems.add(bean);
        
        DetailActivity.launch(context, null, null, AsyncHttpClient.HTTP_TYPE.GET, wpItems, 0, true);
    }

    public void hostDetail(Context context, Uri data) {
        List<String> paths = getPathSegments(context, data);

        LogUtil.i(tag, "paths = "+ paths + " size = "+ (paths == null ? 0 : paths.size()));

        if (paths == null || paths.size() < 2) {
            return;
        }

        String type = paths.get(0);
        String id = paths.get(paths.size() - 1);
        
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
            return;
        }
        
        LogUtil.i(tag, "type = " + type + " id = " + id);
        
        if (type.equalsIgnoreCase(WP)) {
            launchWp(context, id);
        } else if (type.equalsIgnoreCase(PORTRAIT)) {
        	launchPortrait(context, id);
        } else if (type.equalsIgnoreCase(LW)) {
            launchLw(context, id);
        } else if (type.equalsIgnoreCase(SL)) {
            launchSl(context, id);
        } else if (type.equalsIgnoreCase(RT)) {
            launchRt(context, id);
        } else if (type.equalsIgnoreCase(AVATAR)) {
        	launchAvatar(context, id);
        }
    }

    /**
     * Parses the path the same way as hostDetail, but accepts only four types (wp, lw, sl, rt).
     * The type chooses which meta info is passed along with the album id.
     */
    public void hostAlbum(Context context, Uri data) {

        List<String> paths = getPathSegments(context, data);

        LogUtil.i(tag, "paths = "+ paths + " size = "+ (paths == null ? 0 : paths.size()));

        if (paths == null || paths.size() < 2) {
            return;
        }

        String type = paths.get(0);
        
        String id = paths.get(paths.size() - 1);

        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
            return;
        }
        
        LogUtil.i(tag, "type = " + type + " id = " + id);
        
        if (type.equalsIgnoreCase(WP)) {
            launchAlbum(context, WpBean.getMetaInfo(), id);
        } else if (type.equalsIgnoreCase(LW)) {
            launchAlbum(context, LwBean.getMetaInfo(), id);
        } else if (type.equalsIgnoreCase(SL)) {
            launchAlbum(context, SlBean.getMetaInfo(), id);
        } else if (type.equalsIgnoreCase(RT)) {
            launchAlbum(context, RtBean.getMetaInfo(), id);
        }
    }

    public void hostWeb(Context context, Uri data) {
        if (data == null) {
            ToastUtil.showToast(context, R.string.op_failed);
            return;
        }

        String urlString = data.toString();
        
        // The backslashes make the question mark literal, because replaceFirst reads this string
        // as a regular expression.
        String prefixString = SCHEMEM + "://"+ HOST_WEB +"\\?url=";
        
        LogUtil.i(tag, "prefixString = " + prefixString);

        // If the prefix is absent, the string stays whole and later fails the http check, since it
        // still begins with androidesk.
        String url = urlString.replaceFirst(prefixString, "");

        LogUtil.i(tag, "url = " + url);
        
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(context, R.string.op_failed);
            return;
        }

        // Only http and https targets are opened; anything else gets the op_failed toast.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
        	ToastUtil.showToast(context, R.string.op_failed);
            return;
        }

        WebActivity.launch(context, url);
    }

    /**
     * Needs just one path segment; the last one is the subject id, and the web view opens the
     * detail URL built from it.
     */
    public void hostSubject(Context context, Uri data) {
        List<String> paths = getPathSegments(context, data);

        LogUtil.i(tag, "paths = "+ paths + " size = "+ (paths == null ? 0 : paths.size()));

        if (paths == null || paths.size() < 1) {
            return;
        }

        String id = paths.get(paths.size() - 1);

        if (TextUtils.isEmpty(id)) {
            return;
        }

        LogUtil.i(tag, "type = " + "id = " + id);
        
        SubjectBean bean = new SubjectBean();
		bean.id = id;
		
		WebActivity.launch(context, bean.detailURL());
    }

    public void hostUser(final Context context, Uri data) {
        List<String> paths = getPathSegments(context, data);

        LogUtil.i(tag, "paths = "+ paths + " size = "+ (paths == null ? 0 : paths.size()));

        if (paths == null || paths.size() < 1) {
            return;
        }

        final String id = paths.get(paths.size() - 1);

        if (TextUtils.isEmpty(id)) {
            return;
        }
        
        // The wait runs only when nobody is logged in yet but a saved login file exists, meaning a
        // login may still be in progress. Otherwise the page opens at once.
        if (UserUtil.getInstance().getUser() == null && hasLoginFile(context)) {
        	final CustomAlertDialog dialog = showUserLoginDialog(context);
        	// Poll until the pending login finishes, then open the user page
        	mLoginHandler = new Handler() {
        		@Override
        		public void handleMessage(Message msg) {
        			super.handleMessage(msg);
        			
        			if (msg.what != LOGIN_MSG_WHAT) {
        				return;
        			}
        			
        			// Closing the dialog, by Cancel or by touching outside it, stops the polling,
        			// because no further check is scheduled.
        			if (dialog == null || !dialog.isShowing()) {
        				return;
        			}
        			
        			if (UserUtil.getInstance().getUser() == null) {
        				listenerUserLogin(mLoginHandler);
					} else {
						dialog.dismiss();
						showUserView(context, id);
					}
        		}
        	};
        	
        	listenerUserLogin(mLoginHandler);
        } else {
        	showUserView(context, id);
        }
    }
    
    /**
     * When the id is the logged-in user's own (compared without regard to case), this opens the
     * notice centre page instead of a profile. Any other id opens that user's home screen.
     */
    private void showUserView(Context context, String id) {
    	LogUtil.i(tag, "id = " + id);
    	
		if (UserUtil.getInstance().getUser() != null && UserUtil.getInstance().getUid().equalsIgnoreCase(id)) {
			WebActivity.launch(context, UrlUtil.getNoticeCenterMsgUrl());
		} else {
			UserBean userBean = new UserBean();
			userBean.id = id;
			AnotherHomeActivity.launch(context, userBean);
		}
    }
    
    /**
     * Schedules one check 500 ms later; each check that still finds no user schedules the next
     * one.
     */
    private void listenerUserLogin(Handler handler) {
		Message msg = new Message();
		msg.what = LOGIN_MSG_WHAT;
		handler.sendMessageDelayed(msg, 500);
	}
    
    /**
     * True when user.data exists in the app's private files directory. Any failure while checking
     * counts as no file.
     */
    private boolean hasLoginFile(Context context) {
    	try {
    		File file = new File(context.getFilesDir(), "user.data");
        	return file.exists();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    /**
     * Shows a loading dialog with a Cancel button that dismisses it and shows an op_cancel toast.
     * The returned dialog is what the poll tests to decide whether to keep waiting.
     */
    private CustomAlertDialog showUserLoginDialog(final Context context) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		builder.setIsLoadingDialog(true);
		builder.setCancelWithTouchOutside(true);
		builder.setMessage(R.string.user_login_ing);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showToast(context, R.string.op_cancel);
            }
        });
		return builder.show();
	}
}
