package com.ixdetro.picasso.view.wallpaper.portrait;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

/**
 * The top of a portrait wallpaper's detail page: the image (a tap opens the full-screen preview),
 * the shop link the item carries, the favourite switch and the comment entry. Favouring with the
 * "favour also downloads" setting (FAVOUR_DOWNLOAD) on downloads the image too. WpDetailHeader is
 * this header for wallpapers; DetailPage tells the two apart by class, WpDetailHeader first, so
 * the wallpaper one is the subclass.
 */
public class PortraitWpDetailHeader extends DetailHeaderView implements View.OnClickListener {

	public interface OnClickImageListener {
		void onClick(View v);

		void onDownload();
	}

	private ItemBean mItem;
	private OnClickImageListener mOnClickImageListener;
	private ImageView mImageView;
	private TextView mFavView;

	public PortraitWpDetailHeader(Context context) {
		super(context);
	}

	public PortraitWpDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.wp_detail_header_content, this, true);
		super.onFinishInflate();
		mImageView = (ImageView) findViewById(R.id.wp_header_img);
		mFavView = (TextView) findViewById(R.id.wp_header_fav);
		mImageView.setOnClickListener(this);
		mFavView.setOnClickListener(this);
	}

	public void setItem(PortraitWpBean item) {
		showItem(item, item.getImageURL(), item.adBean, DeviceUtil.getDisplayH(getContext()) * 3 / 4);
	}

	/**
	 * Shows the item's image at imageHeight, and its shop link when it has one.
	 */
	protected void showItem(ItemBean item, String imageUrl, final OnlineTaobaoAdBean adBean, int imageHeight) {
		mItem = item;
		mImageView.getLayoutParams().height = imageHeight;
		GlideUtil.loadImage(getContext(), imageUrl, mImageView);
		View adView = findViewById(R.id.detail_header_ad);
		if (adBean != null && adBean.hasAd) {
			((TextView) adView).setText(adBean.adName);
			adView.setVisibility(View.VISIBLE);
			adView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebActivity.launch(getContext(), adBean.adURL);
				}
			});
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	public void setOnClickImageListener(OnClickImageListener listener) {
		mOnClickImageListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == mImageView) {
			// an ad page among the details: the tap is the ad's click (its app or page)
			if (mItem instanceof DetailAdBean) {
				AdUtil.adClickAction(getContext(), ((DetailAdBean) mItem).adItem, ((DetailAdBean) mItem).position, "detail");
			} else if (mOnClickImageListener != null) {
				mOnClickImageListener.onClick(v);
			}
		} else if (v == mFavView && UserUtil.checkIsLogin(getContext(), R.string.use_with_login)) {
			if (mIsFav) {
				sendFav(false, false);
			} else {
				favContent(true);
			}
		}
	}

	/**
	 * Favours the item for the signed-in user, unless it is favoured already. download: with
	 * FAVOUR_DOWNLOAD on, the image is downloaded as well.
	 */
	public void favContent(boolean download) {
		if (!mIsFav && mItem != null) {
			sendFav(true, download);
		}
	}

	private void sendFav(final boolean add, final boolean download) {
		String url = UrlUtil.getFavBeanUrl(mItem.metaInfo().module, UserUtil.getInstance().getUid()) + "/" + mItem.id;
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// the server answers a refusal (e.g. an expired session) with a code other than 0
				HttpCodeBean code = HttpCodeBean.getCodeBean(content);
				if (code == null || code.code != 0) {
					onFailure(200, new HttpCodeException(code == null ? content : code.msg));
					return;
				}
				updateFav(add);
				ToastUtil.showToast(getContext(), add ? R.string.wp_header_fav_success : R.string.wp_header_fav_cancel);
				if (add && download && mOnClickImageListener != null
						&& PrefUtil.getBoolean(getContext(), "FAVOUR_DOWNLOAD", false)) {
					mOnClickImageListener.onDownload();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				ToastUtil.showToast(getContext(), R.string.wp_header_fav_failed);
			}
		};
		if (add) {
			HttpClientSingleton.getInstance().post(getContext(), url, null, handler);
		} else {
			HttpClientSingleton.getInstance().delete(url, handler);
		}
	}

	@Override
	public void updateFav(boolean isFav) {
		super.updateFav(isFav);
		mFavView.setText(isFav ? R.string.wp_header_faved : R.string.wp_header_fav);
	}
}
