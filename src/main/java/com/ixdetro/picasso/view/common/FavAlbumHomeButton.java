package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The favourite button of an album: shows whether the album is a favourite of the user and turns
 * that over on the server when the logged-in user taps it.
 */
public class FavAlbumHomeButton extends TextView {

    private boolean mRequesting = false;

    public FavAlbumHomeButton(Context context) {
        super(context);
    }

    public FavAlbumHomeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateFavUI(boolean isFav) {
        setSelected(isFav);
        setText(isFav ? R.string.album_faved : R.string.album_fav);
    }

    /**
     * Adds the album to the user's favourites, or removes it when it is one; the listener gets the
     * server's answer. Without a login the login screen opens instead.
     */
    public void updateData(AlbumBean bean, final FavUpdateListener listener) {
        if (mRequesting || !UserUtil.checkIsLogin(getContext(), R.string.login_fav_album)) {
            return;
        }
        mRequesting = true;
        String url = UrlUtil.getFavBeanUrl(AlbumBean.getMetaInfo().module, UserUtil.getInstance().getUid()) + "/" + bean.id;
        JsonHttpResponseHandler<Boolean> handler = new JsonHttpResponseHandler<Boolean>() {
            @Override
            protected Boolean parseResponse(String rawJsonData) throws Throwable {
                return new JSONObject(rawJsonData).getJSONObject("res").getBoolean("isfavor");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean isFav) {
                updateFavUI(isFav);
                if (listener != null) {
                    listener.updateFav(isFav);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                ToastUtil.showToast(getContext(), R.string.op_failed);
            }

            @Override
            public void onFinish() {
                mRequesting = false;
            }
        };
        if (bean.isFav) {
            HttpClientSingleton.getInstance().delete(url, handler);
        } else {
            HttpClientSingleton.getInstance().post(getContext(), url, new RequestParams(), handler);
        }
    }
}
