/*
 * Shows one item's detail page inside DetailActivity's pager. The item can be a wallpaper, live
 * wallpaper, screen locker, portrait wallpaper, avatar or an ad slot, and the page is a list with
 * a stack of header views above paged comments. onCreate reads the item and its pager positions
 * from the arguments and registers for pager scroll events. initUI builds the headers and adapter,
 * and only the page at the initial position loads comments right away; other pages load when
 * scrollIDLE reports their position. Comments arrive 30 at a time through mCommentSkip, and the
 * first response also fills related content and the favourite state. Posting, replying, upvoting
 * and sending titles go through the shared HTTP client, each guarded by a busy flag, while
 * visibility changes drive ad reporting, deferred avatar loading and the registered
 * LifeCycleListener callbacks.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.adapter.common.DetailAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.MedalBean;
import com.ixdetro.picasso.model.bean.SendTitleResponseBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralFragment;
import com.ixdetro.picasso.view.livewallpaper.LwDetailBottomBar;
import com.ixdetro.picasso.view.livewallpaper.LwDetailHeader;
import com.ixdetro.picasso.view.screenlocker.SlDetailBottomBar;
import com.ixdetro.picasso.view.screenlocker.SlDetailHeader;
import com.ixdetro.picasso.view.user.AnotherHomeActivity;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.picasso.view.wallpaper.LoadMoreListView;
import com.ixdetro.picasso.view.wallpaper.WpDetailBottomBar;
import com.ixdetro.picasso.view.wallpaper.WpDetailHeader;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailBottomBar;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailHeader;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.androidesk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Generic over the concrete item bean. It implements the keyboard-resize callback of the input
 * layout, the pager's scroll-idle callback and the header inner view's click callback.
 */
public class DetailPage<T extends ItemBean> extends GeneralFragment implements ResizeRelativeLayout.InputChangedListener,
		DetailActivity.ViewPagerScrollIDLEListener, DetailHeaderInnerView.OnItemClickListener {
	/**
	 * Argument key for the serialized item. The same bundle also carries the int keys "position"
	 * and "initposition".
	 */
	public static final String ITEM = "Item";
	private static final String tag = "DetailPage";
	/**
	 * Value sent as "skip" in each comment request. It grows by 30 after every successful load,
	 * matching the "limit" sent.
	 */
	private int mCommentSkip;
	/**
	 * Upper bound on comment length. It is checked on submit and shown in the counter text.
	 */
	private final int MaxInputSize = 70;
	/**
	 * Set when the user taps retry after a failure, so only a retried failure shows a toast. A
	 * success clears it.
	 */
	private boolean reload;// 是否是刷新
	private View mRootLayout;
	private Button addCommentCommit;
	private EditText addCommentMsg;
	private DetailAdapter mAdapter;
	private RequestParams upCommentparams;

	private TextView inputCountTextView;
	/**
	 * Draft text saved when the input closes and restored when it reopens. It is cleared only
	 * after a comment posts successfully.
	 */
	private String commentInputValue = null;
	private int currentInputSize = 0;
	/**
	 * True until the first successful comment response. While true, requests carry first=1, and
	 * that response fills related items and the favourite state.
	 */
	private boolean isFrist = true;
	private LoadMoreListView mListView;
	private ResizeRelativeLayout mCommentInputLayout;

	private AsyncHttpClient mClient;

	private DetailRelevantLayout mRelevant;

	private DetailHeaderInnerView mDynamicOpView;
	private View mHeaderView;
	private FavUpdateListener mFavUpdateListener;
	private CommentBean mCommentBean;

	private View mBottomBar;

	private View mLoadingView;

	private T mItem;
	private DetailActivity mActivity;

	private DetailAdView mNativeAdView;

	private InputCommentViewShowListener mShowCommentViewListener;
	/**
	 * Avatars requested while the page is hidden, keyed by their image view. The weak keys let
	 * discarded views drop out; the rest load in fristLoad.
	 */
	private WeakHashMap<ImageView, String> preLoadUserAvatar = new WeakHashMap<ImageView, String>();
	/**
	 * Listeners are held weakly; cleared references are skipped during dispatch but are never
	 * removed from the list.
	 */
	private ArrayList<WeakReference<LifeCycleListener>> mLifeCycleListeners = new ArrayList<WeakReference<LifeCycleListener>>();
	private ItemMetaInfo<T> mMetaInfo;
	/**
	 * True while an upvote request is in flight, so a second tap only shows a toast.
	 */
	private boolean mUpCommenting = false;
	/**
	 * Set in the request's onStart and cleared in onFinish; loadComment returns early while it is
	 * set.
	 */
	private boolean isLoadingComment = false;
	private int mPosition = -1;

	/**
	 * When it equals mPosition, this page is the one the pager opened on, so initUI loads its
	 * comments at once.
	 */
	private int mInitPosition = -1;

	/**
	 * Tracks whether the list is at rest. A finished comment request hides the load-more footer
	 * only when this is true.
	 */
	private boolean mIsScrollIDLE = true;

	/**
	 * Callbacks for child views that must follow this fragment's resume, pause and visibility.
	 */
	public interface LifeCycleListener {
		void onResume();

		void onPause();

		void setUserVisibleHint(boolean isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Casts to DetailActivity, so the fragment can only be hosted by that activity.
		mActivity = (DetailActivity) getActivity();
		// Unchecked cast of the serialized item to the page's type parameter. mMetaInfo, read
		// next, supplies the module name and the header and bottom-bar factories.
		mItem = (T) getArguments().getSerializable(ITEM);
		mMetaInfo = mItem.metaInfo();
		mPosition = getArguments().getInt("position");
		mInitPosition = getArguments().getInt("initposition");
		// Registered here and removed in onDestroyView. DetailActivity calls scrollIDLE and scroll
		// on every registered page.
		DetailActivity.addScrollIDLEListener(this);
		LogUtil.i(tag, "add scrollidle listener = " + this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootLayout = inflater.inflate(R.layout.detail_page, container, false);
		initUI(inflater, mRootLayout);
		return mRootLayout;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public interface InputCommentViewShowListener {
		void showCommentView();

		void closeCommentView();
	}

	public void setShowCommentViewListener(InputCommentViewShowListener listener) {
		mShowCommentViewListener = listener;
	}

	/**
	 * Returns null for ad pages or when building the view throws. Error is caught as well as
	 * Exception, so a failure such as running out of memory leaves the page without a loading view
	 * instead of crashing.
	 */
	private View initLoadingView() {
		LinearLayout loadlayout = null;
		if (isAd()) {
			return null;
		}
		try {
			loadlayout = LoadingViewManager.createSimpleLoadingView(mActivity);
		} catch (Exception e) {
			System.gc();
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			System.gc();
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
		if (loadlayout == null) {
			return null;
		}

		return loadlayout;
	}

	/**
	 * Headers are added in display order: type header, optional spacer and native ad, loading
	 * view, related content, then comment ad. All of them are added before setAdapter, which older
	 * ListView versions require.
	 */
	private void initUI(LayoutInflater inflater, View layout) {
		LogUtil.i(tag, "initUI " + this);
		mListView = (LoadMoreListView) layout.findViewById(R.id.detail_list);
		mDynamicOpView = (DetailHeaderInnerView) layout.findViewById(R.id.detail_header_menu_inner_ll);
		// The bottom bar may be null, in which case nothing is added. It gets the activity's
		// download-finish listener.
		mBottomBar = mMetaInfo.createDetailBottomBar(mActivity, mItem, mActivity.getDownLoadFinishListener(), this);
		if (mBottomBar != null) {
			((ViewGroup) layout.findViewById(R.id.detail_bottom)).addView(mBottomBar);
		}
		// Ad pages keep the bottom container but hide it.
		if (isAd()) {
			layout.findViewById(R.id.detail_bottom).setVisibility(View.GONE);
		}
		mHeaderView = mMetaInfo.createDetailHeader(mActivity, mItem, this);
		// Only a DetailHeaderView gets the comment menu, acts as the favourite listener and wires
		// the floating op view's clicks back to this page.
		if (mHeaderView instanceof DetailHeaderView) {
			((DetailHeaderView) mHeaderView).setOnClickMenuListener(new DetailHeaderView.OnClickMenuListener() {

				@Override
				public void onCommentClick(View view) {
					openEditComment(true);
				}

			});

			mFavUpdateListener = (DetailHeaderView) mHeaderView;

			mDynamicOpView.setOnItemClickListener(this);
		}
		if (mHeaderView != null && mHeaderView instanceof LwDetailHeader) {
			((LwDetailHeader) mHeaderView).setLwHeaderClickListener(new LwDetailHeader.OnLwHeaderClickListener() {

				@Override
				public void onLwHeaderClick(View view) {
					if (mBottomBar != null && mBottomBar instanceof LwDetailBottomBar) {
						((LwDetailBottomBar) mBottomBar).previewLw();
					}
				}

			});
		}
		// Live wallpaper and screen locker headers learn the current visibility. Wallpaper headers
		// route image taps and download taps to the matching bottom bar's preview and download.
		if (mHeaderView instanceof LwDetailHeader) {
			((LwDetailHeader) mHeaderView).setUserVisible(getUserVisibleHint());
		} else if (mHeaderView instanceof SlDetailHeader) {
			((SlDetailHeader) mHeaderView).setUserVisible(getUserVisibleHint());
		} else if ((mHeaderView instanceof WpDetailHeader)) {
			((WpDetailHeader) mHeaderView).setOnClickImageListener(new WpDetailHeader.OnClickImageListener() {
				@Override
				public void onClick(View v) {
					if (mBottomBar instanceof WpDetailBottomBar) {
						((WpDetailBottomBar) mBottomBar).previewWallpaper(((WpDetailBottomBar) mBottomBar).getImageFilePath());
					}
				}

				@Override
				public void onDownload() {
					if (mBottomBar instanceof WpDetailBottomBar) {
						((WpDetailBottomBar) mBottomBar).downloadImage(null, false);
					}
				}
			});
		} else if ((mHeaderView instanceof PortraitWpDetailHeader)) {
			((PortraitWpDetailHeader) mHeaderView).setOnClickImageListener(new PortraitWpDetailHeader.OnClickImageListener() {
				@Override
				public void onClick(View v) {
					if (mBottomBar instanceof PortraitWpDetailBottomBar) {
						((PortraitWpDetailBottomBar) mBottomBar).previewWallpaper(((PortraitWpDetailBottomBar) mBottomBar).getImageFilePath());
					}
				}

				@Override
				public void onDownload() {
					if (mBottomBar instanceof PortraitWpDetailBottomBar) {
						((PortraitWpDetailBottomBar) mBottomBar).downloadImage(null, false);
					}
				}
			});
		}
		// A download started from a wallpaper bottom bar also calls favContent(false) on the
		// matching header.
		if (mBottomBar instanceof WpDetailBottomBar) {
			((WpDetailBottomBar) mBottomBar).setDownloadClickListener(new WpDetailBottomBar.OnDownloadClickListener() {

				@Override
				public void onDownload(View view) {
					if (mHeaderView != null && mHeaderView instanceof WpDetailHeader) {
						((WpDetailHeader) mHeaderView).favContent(false);
					}
				}
			});
		} else if (mBottomBar instanceof PortraitWpDetailBottomBar) {
			((PortraitWpDetailBottomBar) mBottomBar).setDownloadClickListener(new PortraitWpDetailBottomBar.OnDownloadClickListener() {

				@Override
				public void onDownload(View view) {
					if (mHeaderView != null && mHeaderView instanceof PortraitWpDetailHeader) {
						((PortraitWpDetailHeader) mHeaderView).favContent(false);
					}
				}
			});
		}
		if (mHeaderView != null) {
			mListView.addHeaderView(mHeaderView);
		}
		// A native ad slot is added only when ads are enabled and the page itself is not an ad.
		if (Const.PARAMS.HAS_AD && !isAd()) {
			initNativeAdView();
		}
		if (mLoadingView == null) {
			mLoadingView = initLoadingView();
			// The loading view starts with its progress indicator hidden. It is removed from the
			// list once a comment request finishes.
			if (mLoadingView != null && mLoadingView.findViewById(R.id.loading_progress) != null) {
				mLoadingView.findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
			}
		}
		if (mLoadingView != null) {
			mListView.addHeaderView(mLoadingView);
		}
		mRelevant = (DetailRelevantLayout) inflater.inflate(R.layout.detail_relevant, null);
		mRelevant.findViewById(R.id.dr_more).setBackgroundResource(mMetaInfo.detailBtnBgResId);
		if (mRelevant != null) {
			mListView.addHeaderView(mRelevant);
		}
		addCommentAd();
		mCommentInputLayout = (ResizeRelativeLayout) layout.findViewById(R.id.detail_cover);
		mCommentInputLayout.setOnInputListener(this);
		mCommentInputLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditComment(false);
			}
		});
		// Adapter callbacks route avatar loading, user profile taps, upvotes, publish taps and
		// comment taps back into this fragment. The last two callbacks do nothing.
		mAdapter = new DetailAdapter(mActivity, new DetailAdapter.UserIconLoadListener() {
			@Override
			public void load(ImageView imageview, CommentBean bean) {
				// Goes through loadUserAvatar, so images for a hidden page are queued rather than
				// fetched.
				loadUserAvatar(imageview, bean.userBean.avatar);
			}

			@Override
			public void loadUrl(UserBean userBean) {
				AnotherHomeActivity.launch(getMainActivity(), userBean);
			}

			@Override
			public void loadUpTag(TextView tag, ImageView imageview, CommentBean bean) {
				updateTag(tag, imageview, bean);
			}

			@Override
			public void clickPublishComment() {
				openEditComment(true);
			}

			@Override
			public void clickCommentContent(CommentBean bean, View view, DetailAdapter.ViewItemHolder holder) {
				showCommentOpPop(bean, holder);
			}

			@Override
			public void clickHideList(boolean show) {
				
			}

			@Override
			public void commentNum(String num) {
				
			}
		}, mMetaInfo.detailBtnBgResId);
		mAdapter.setCommentSectionViewListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The tag is set to "false" once the server reports no more comments; after that,
				// scrolling to the end shows the no-more footer and sends no request.
				if (mListView.getTag() != null && mListView.getTag().equals("false")) {
					mListView.showNoMore(true);
					mListView.onLoadMoreComplete();
				} else {
					loadComment();
				}
			}

		});
		mListView.setOnInternalScrollListener(new LoadMoreListView.OnInternalScrollListener() {

			@Override
			public void onInternalScollStateChanged(AbsListView view, int scrollState) {
				// Records the scroll state and hides the load-more footer when the list comes to
				// rest.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mIsScrollIDLE = true;
					mListView.onLoadMoreComplete();
				} else {
					mIsScrollIDLE = false;
				}
			}

			@Override
			public void headView(boolean show) {
				if (show) {
					if (mDynamicOpView.getVisibility() != View.VISIBLE) {
						mDynamicOpView.setVisibility(View.VISIBLE);
					}
				} else {
					if (mDynamicOpView.getVisibility() != View.GONE) {
						mDynamicOpView.setVisibility(View.GONE);
					}
				}
				LogUtil.i(tag, "headView show = " + show);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				LogUtil.i(tag, "onScroll firstVisibleItem = " + firstVisibleItem);
			}

		});
		inputCountTextView = (TextView) mCommentInputLayout.findViewById(R.id.input_num);
		addCommentMsg = (EditText) mCommentInputLayout.findViewById(R.id.bp_ac_msg);

		initCommentEditListener();

		// Only the initially opened page loads now; neighbours preloaded by the pager wait for
		// scrollIDLE with their position.
		if (mPosition == mInitPosition) {
			loadComment();
			showAd(getUserVisibleHint());
		}

		mListView.setOnCustomScrollListener(new LoadMoreListView.OnCustomScrollListener() {

			@Override
			public void onCustomScroll() {
				if (mNativeAdView == null) {
					return;
				}
				int[] location = new int[2];
				mNativeAdView.getLocationOnScreen(location);
				LogUtil.i(tag, "is visible = " + getUserVisibleHint());
				// Reports an ad exposure once: the ad's top edge must lie strictly inside the
				// screen height, the ad must not be shown yet and the page must be visible. For
				// example, with a 1920-pixel display, y=800 reports and y=2100 does not.
				if (location[1] > 0 && location[1] < DeviceUtil.getRealDisplayH(mActivity) && !mNativeAdView.isShow() && getUserVisibleHint()) {
					// 曝光
					mNativeAdView.onExposured();
					LogUtil.i("AdParseBean", "mNativeAdView.isShow() = " + mNativeAdView.isShow() + " adview = " + mNativeAdView);
				}
			}

		});

		// Starts in the no-result state until comments arrive.
		mListView.handleNoResult();
	}

	/**
	 * Adds the comment-ad layout as one more header, only when ads are enabled.
	 */
	private void addCommentAd() {
		if (!Const.PARAMS.HAS_AD) {
			return;
		}
		View view = LayoutInflater.from(mActivity).inflate(R.layout.detail_comment_ad_item, null, false);
		if (view == null) {
			return;
		}
		mListView.addHeaderView(view);
	}

	/**
	 * Forwards a tap on the floating op view to the comment click of the header's own op view, so
	 * both open the same editor.
	 */
	@Override
	public void onItemClick(View view) {
		LogUtil.i(tag, "onItemClick mHeaderView = " + mHeaderView);
		if (mHeaderView instanceof DetailHeaderView) {
			((DetailHeaderView) mHeaderView).getDetailHeaderOpView().getOnItemClickListener().onCommentClick(view);
		}
	}

	/**
	 * True while a title-send request is in flight. It is cleared in onFinish and on each early
	 * return before the duplicate check.
	 */
	private boolean isSending = false;

	private void sendTitle(final TitleBean title, final UserBean userBean) {
		// Refuses without a logged-in uid or when the receiver is the current user. Both checks
		// come before the in-flight check.
		String uid = UserUtil.getInstance().getUid();
		if (TextUtils.isEmpty(uid)) {
			isSending = false;
			ToastUtil.showToast(mActivity, R.string.sending_failed);
			return;
		}

		String receiveId = userBean.id;

		if (uid.equalsIgnoreCase(receiveId)) {
			isSending = false;
			ToastUtil.showToast(mActivity, R.string.cannot_send_self);
			return;
		}

		if (isSending) {
			ToastUtil.showToast(getActivity(), R.string.sending_title);
			return;
		}
		isSending = true;

		ToastUtil.showToast(getActivity(), R.string.sending_title);
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("receive_uid", receiveId);
		params.put("tid", title.id);
		getHttpClient().post(mActivity, UrlUtil.getSendTitleURL(), params,
				new JsonHttpResponseHandler<SendTitleResponseBean>() {

					@Override
					public void onFinish() {
						super.onFinish();
						isSending = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody,
							SendTitleResponseBean sendTitleResponseBean) {
						// The toast is the server message plus, when medals were granted, a fixed
						// suffix and each medal name; the medals are also stored via
						// UserUtil.addMedal.
						String tip = sendTitleResponseBean.msg;
						if (sendTitleResponseBean.medalBeans != null) {
							if (sendTitleResponseBean.medalBeans.size() > 0) {
								UserUtil.addMedal(sendTitleResponseBean.medalBeans);
								tip += ", 你获得勋章";
								Iterator<MedalBean> iterator = sendTitleResponseBean.medalBeans.iterator();
								while (iterator.hasNext()) {
									MedalBean medalBean = iterator.next();
									tip += " " + medalBean.name;
								}
							}
						}
						ToastUtil.showToast(DetailPage.this.mActivity, tip);
						// The adapter is refreshed with the title only when the response's own
						// flag is set.
						if (sendTitleResponseBean.own) {
							mAdapter.refresh(userBean, title);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error, String content,
							SendTitleResponseBean sendTitleResponseBean) {
						ToastUtil.showToast(DetailPage.this.mActivity, R.string.sending_failed);
					}

					@Override
					protected SendTitleResponseBean parseResponse(String responseBody) throws Throwable {
						JSONObject jsonObject = new JSONObject(responseBody);
						int code = jsonObject.optInt("code");
						if (code != 1) {
							SendTitleResponseBean sendTitleResponseBean = new SendTitleResponseBean();
							sendTitleResponseBean.readJson(jsonObject);
							return sendTitleResponseBean;
						} else {
							throw new Exception();
						}
					}
				});
	}

	@Override
	public void scrollIDLE(int position) {
		LogUtil.i(tag, "scrollIDLE uservisiblehint = " + getUserVisibleHint() + " position detailPage =  " + position + " this position = "
				+ mPosition + " mInitPosition:" + mInitPosition);
		if (position == mPosition) {
			LogUtil.i(tag, "scrollIDLE here need do something positon is " + position);
			if (getUserVisibleHint()) {
				if (mHeaderView instanceof LwDetailHeader) {
					((LwDetailHeader) mHeaderView).updateData();
				} else if (mHeaderView instanceof SlDetailHeader) {
					((SlDetailHeader) mHeaderView).updateData();
				}
			}
			loadComment();
			// 如果是加载完成后，用户手指还放在屏幕上，由于不触发onFinish，
			// 隐藏不了正在加载，此处需要设置mIsScrollIDLE，隐藏掉正在加载
			mIsScrollIDLE = true;
			mListView.onLoadMoreComplete();
		}
	}

	@Override
	public void scroll() {
		LogUtil.i(tag, "scroll uservisiblehint = " + getUserVisibleHint() + " " + this);
		if (mHeaderView instanceof LwDetailHeader) {
			((LwDetailHeader) mHeaderView).stop();
		} else if (mHeaderView instanceof SlDetailHeader) {
			((SlDetailHeader) mHeaderView).stop();
		}
		mIsScrollIDLE = false;
	}

	/**
	 * Ad pages never load comments, and a request already in flight makes this a no-op. The
	 * response handler updates the list, the paging state and the first-load extras.
	 */
	public void loadComment() {
		if (isAd()) {
			return;
		}
		if (isLoadingComment) {
			return;
		}
		LogUtil.i(tag, "loadComment " + this);
		RequestParams params = new RequestParams();
		if (isFrist) {
			params.put("first", "1");
		}
		params.put("uid", UserUtil.getInstance().getUid());
		// Must stay equal to the 30 added to mCommentSkip on success, or batches would overlap or
		// skip comments.
		params.put("limit", "" + 30);
		params.put("skip", mCommentSkip + "");
		// The module name is passed in both the module and type slots.
		String commentURL = UrlUtil.getCommentUrl(mMetaInfo.module, mMetaInfo.module, mItem.id);
		params.printHead();
		LogUtil.i("DetailPage", "commentURL = " + commentURL);
		getHttpClient().post(getMainActivity(), commentURL, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				reload = false;
				// The loading header is removed on every success; removing it again later has no
				// further effect here.
				if (mLoadingView != null) {
					mListView.removeHeaderView(mLoadingView);
				}
				if (isFrist) {
					mRelevant.setItem(mItem.metaInfo(), AlbumBean.getMetaInfo().getItemListFromJson(response),
							SubjectBean.getMetaInfo().getItemListFromJson(response));
					isFrist = false;
					try {
						// The favourite flag is read from res.<module>.isfavor. A missing path
						// throws inside the try and leaves the favourite state untouched.
						JSONObject jsonObject = new JSONObject(response).optJSONObject("res").optJSONObject(mItem.metaInfo().module);
						if (mFavUpdateListener != null) {
							mFavUpdateListener.updateFav(jsonObject.optBoolean("isfavor"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mCommentSkip += 30;
				try {
					// A false res.meta.more tags the list "false", so later load-more events stop
					// without a request. A missing path leaves the tag unset.
					boolean isMore = new JSONObject(response).optJSONObject("res").optJSONObject("meta").optBoolean("more");
					if (!isMore) {
						mListView.setTag("false");
						mListView.handleResult();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Hot comments come from res.hot. When any are present, both lists go to the
				// adapter and its section view's comment view is hidden; otherwise only the plain
				// list is shown.
				ArrayList<CommentBean> hotComments = CommentBean.getMetaInfo().getItemListFromJson(response, "res", "hot");
				ArrayList<CommentBean> commentBeans = CommentBean.getMetaInfo().getItemListFromJson(response);
				if (hotComments != null && hotComments.size() > 0) {
					mDynamicOpView.update(true);
					mAdapter.refresh(hotComments, commentBeans);
					mAdapter.getSectionNewView().showCommentView(false);
				} else {
					if (!mDynamicOpView.isUpdated()) {
						mDynamicOpView.update(false);
					} 
					mAdapter.refresh(commentBeans);
				}
				// An empty adapter shows the no-result view, and tapping it opens the comment
				// editor through onItemClick.
				if (mAdapter.getItemSize() == 0) {
					mListView.handleNoResult().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DetailPage.this.onItemClick(v);
						}
					});
				}
				super.onSuccess(response);
			}

			// Failure toasts appear only after a user-started retry; the retry view restarts
			// loading and marks the next attempt as a reload.
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				LogUtil.i("DetailPage", "commentURL onFailure ");
				if (reload) {
					LogUtil.i("conection", "" + NetUtil.hasConnection(mActivity));
					if (NetUtil.hasConnection(mActivity)) {
						ToastUtil.showToast(mActivity, R.string.load_comment_fail_try);
					} else {
						ToastUtil.showToast(mActivity, R.string.notice_no_network);
					}
				}
				mListView.removeHeaderView(mLoadingView);
				mListView.handleRequestFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtil.showToast(mActivity, R.string.loading_wait);
						loadComment();
						reload = true;
					}
				});
			};

			@Override
			public void onStart() {
				super.onStart();
				isLoadingComment = true;
			}

			@Override
			public void onFinish() {
				// If the finger is still on the screen, the footer stays; scrollIDLE and the idle
				// scroll state hide it later.
				if (mIsScrollIDLE) {
					mListView.onLoadMoreComplete();
				}
				isLoadingComment = false;
				super.onFinish();
			}

			@Override
			public boolean isCache() {
				return true;
			};
		});
	}

	/**
	 * A visible page loads the image immediately; a hidden one remembers it until fristLoad.
	 */
	private void loadUserAvatar(ImageView imageview, String avatar) {
		if (getUserVisibleHint()) {
			GlideUtil.loadImage(mActivity, avatar, imageview);
		} else {
			preLoadUserAvatar.put(imageview, avatar);
		}
	}

	/**
	 * Runs each time the page becomes visible. It loads every queued avatar, empties the queue and
	 * refreshes the live wallpaper or screen locker bottom buttons.
	 */
	private void fristLoad() {
		for (Iterator<ImageView> iterator = preLoadUserAvatar.keySet().iterator(); iterator.hasNext();) {
			ImageView imageview = iterator.next();
			GlideUtil.loadImage(mActivity, preLoadUserAvatar.get(imageview), imageview);
		}
		preLoadUserAvatar.clear();
		refreshBottomTool();
	}

	private void refreshBottomTool() {
		if (mBottomBar instanceof LwDetailBottomBar) {
			((LwDetailBottomBar) mBottomBar).refreshBtn();
		} else if ((mBottomBar instanceof SlDetailBottomBar)) {
			((SlDetailBottomBar) mBottomBar).refreshBtn();
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.i(tag, "onDestroy");
		preLoadUserAvatar.clear();
		super.onDestroy();
	};

	/**
	 * Re-reads the activity if the field is null, such as when a visibility callback arrives
	 * before onCreate.
	 */
	public DetailActivity getMainActivity() {
		if (mActivity == null) {
			mActivity = (DetailActivity) getActivity();
		}
		return mActivity;
	}

	public AsyncHttpClient getHttpClient() {
		if (mClient == null) {
			mClient = HttpClientSingleton.getInstance();
		}
		return mClient;
	}

	/**
	 * Notifies the listener only when both the layout and the listener exist, then shows the input
	 * layout.
	 */
	public void openInput() {
		if (mCommentInputLayout != null && mShowCommentViewListener != null) {
			mShowCommentViewListener.showCommentView();
		}
		mCommentInputLayout.setVisibility(View.VISIBLE);
	}

	public void closeInput() {
		if (mShowCommentViewListener != null) {
			mShowCommentViewListener.closeCommentView();
		}
		mCommentInputLayout.setVisibility(View.INVISIBLE);
	}

	private void openInputMethod(boolean show) {
		// Toggles the soft keyboard for this fragment's window and, if the input method is active,
		// focuses the comment field. getView() must be non-null here.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(getView().getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
		if (imm.isActive()) {
			if (addCommentMsg != null) {
				addCommentMsg.requestFocus();
			}
		}
	}

	/**
	 * 未登录时弹出登录对话框，不登录就退出此次操作
	 */
	public void openEditComment(boolean open) {
		// Stops here without opening anything when the login check fails.
		if (!UserUtil.checkIsLogin(getMainActivity(), R.string.login_comment)) {
			return;
		}
		openEditComment(open, null);
	}

	public void openEditComment(boolean open, CommentBean commentBean) {
		// A non-null bean means a reply. It is kept in mCommentBean so createAddcommentParm adds
		// the reply ids, and a plain comment resets it to null.
		mCommentBean = commentBean;
		if (open) {
			addCommentMsg.setFocusable(true);
			addCommentMsg.setText("");
			// Restores a saved draft and puts the cursor at its end, syncing the character count.
			if (!TextUtils.isEmpty(commentInputValue)) {
				addCommentMsg.setText(commentInputValue);
				addCommentMsg.setSelection(commentInputValue.length());
				currentInputSize = commentInputValue.length();
			}
			// The hint and button text are set only once initCommentEditListener has found the
			// commit button.
			if (addCommentCommit != null) {
				if (commentBean == null) {
					addCommentMsg.setHint(getResources().getString(R.string.please_input_content));
					addCommentCommit.setText(getResources().getString(R.string.comment));
				} else {
					addCommentCommit.setText(getResources().getString(R.string.reply));
					if (TextUtils.isEmpty(commentBean.userBean.name)) {
						addCommentMsg.setHint(getResources().getString(R.string.reply) + commentBean.userBean.name);
					} else {
						addCommentMsg.setHint(getResources().getString(R.string.reply) + commentBean.userBean.name.trim());
					}
				}
			}
			openInputMethod(true);
		} else {
			// Closing saves the current text as the draft before the keyboard is toggled.
			commentInputValue = addCommentMsg.getText().toString();
			openInputMethod(false);
		}
	}

	public void initCommentEditListener() {
		// onTextChanged keeps a running estimate, but afterTextChanged then overwrites it with the
		// field's real length, so the counter always ends on the true size.
		addCommentMsg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (count == 0) {
					--currentInputSize;
				} else {
					currentInputSize += count;
				}
				if (currentInputSize < 0) {
					currentInputSize = 0;
				}
				showInputNum(currentInputSize, MaxInputSize);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				currentInputSize = addCommentMsg.getText().length();
				showInputNum(currentInputSize, MaxInputSize);
			}
		});

		addCommentCommit = (Button) mCommentInputLayout.findViewById(R.id.bp_ac_add);
		addCommentCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event fires on every tap, before the login check.
				AnalysisUtil.event("comment_add", mItem.metaInfo().module, tag, mItem.id);
				if (UserUtil.isLogin()) {
					// The trimmed text must be 2 to 70 characters long. For example, "  a " trims
					// to "a" (length 1) and only shows the length notice.
					String content = addCommentMsg.getText().toString().trim();
					if (TextUtils.isEmpty(content)) {
						ToastUtil.showToast(getMainActivity(), R.string.comment_please_input);
					} else if (content.length() < 2) {
						ToastUtil.showToast(getMainActivity(), R.string.comment_length_notice);
					} else if (content.length() > MaxInputSize) {
						ToastUtil.showToast(getMainActivity(), R.string.comment_outof_max_length);
					} else {
						addComment(content);
						ToastUtil.showToast(getMainActivity(), R.string.comment_submiting);
					}
					// For a logged-in user the editor always closes and saves the draft, whether
					// or not the comment was sent.
					openEditComment(false);
				}
			}
		});
	}

	public void addComment(final String content) {
		// The category names the item type for page analytics; types outside these four send an
		// empty category.
		String category = "";
		if (mItem instanceof AvatarBean) {
			category = "Avatar";
		} else if (mItem instanceof WpBean) {
			category = "Wp";
		} else if (mItem instanceof LwBean) {
			category = "LiveWp";
		} else if (mItem instanceof PortraitWpBean) {
			category = "PortraitWp";
		}
		PageAnaUtil.handleDetail(mActivity,"wpdetail_comment", category);
		RequestParams params = createAddcommentParm(content);
		params.printHead();
		// The sent text stays as the draft until the server confirms it, so a failed post can be
		// reopened and retried.
		commentInputValue = content;
		HttpClientSingleton.getInstance().post(getMainActivity(),
				UrlUtil.addCommentUrl(mItem.metaInfo().module, mItem.metaInfo().module, mItem.id), params,
				new JsonHttpResponseHandler<ArrayList<CommentBean>>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody, ArrayList<CommentBean> baseBeanArrayList) {
						// A null list means no code could be read from the response, and nothing
						// changes.
						if (baseBeanArrayList == null) {
							return;
						}
						ToastUtil.showToast(getMainActivity(), R.string.comment_submit_successed);
						// New comments go to the top of the adapter, and the comment footer is
						// hidden once the list is non-empty.
						mAdapter.insertHead(baseBeanArrayList);
						if (mAdapter.getItemSize() > 0) {
							mListView.hideCommentFoot();
						}
						commentInputValue = "";
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String source,
							ArrayList<CommentBean> baseBeanArrayList) {
						throwable.printStackTrace();
						// These two exception types carry the server's message from parseResponse;
						// any other failure gets a generic toast.
						if (throwable instanceof HttpCodeException || throwable instanceof InterruptedException) {
							ToastUtil.showToast(getMainActivity(), throwable.getMessage());
						} else {
							ToastUtil.showToast(getMainActivity(), R.string.comment_submit_exception);
						}
					}

					@Override
					protected ArrayList<CommentBean> parseResponse(String responseBody) throws Throwable {
						LogUtil.i(tag, "responseBody = " + responseBody);
						// Code 0 returns the parsed comments. Code 4 logs the user out, opens
						// login and fails with the server message. Any other code shows and throws
						// the message.
						HttpCodeBean code = HttpCodeBean.getCodeBean(responseBody);
						if (code != null) {
							if (code.code == 0) {
								return CommentBean.getMetaInfo().getItemListFromJson(responseBody);
							} else if (code.code == 4) {
								// token过期
								UserUtil.getInstance().setUser(null);
								UserLoginActivity.launch(getMainActivity());
								throw new InterruptedException(code.msg);
							} else {
								ToastUtil.showToast(mActivity, code.msg);
								throw new HttpCodeException(code.msg);
							}
						}
						return null;
					}
				});
	}

	/**
	 * 构建一个发表评论请求的param
	 * 
	 * @param content
	 * @return 请求参数
	 */
	private RequestParams createAddcommentParm(String content) {
		// For a reply, parent_id is the target's parent when it has one, else the target's own id.
		// For example, replying to comment 55 whose parent is 12 sends parent_id=12 and
		// comment_id=55; replying to top-level comment 55 sends 55 for both.
		RequestParams param = new RequestParams();
		param.put("content", content);
		param.put("module", mItem.metaInfo().module);
		param.put("type", mItem.metaInfo().module);
		param.put("id", mItem.id);
		if (mCommentBean != null) {
			param.put("parent_id", TextUtils.isEmpty(mCommentBean.replyCommentBean.parentId) ? mCommentBean.id
					: mCommentBean.replyCommentBean.parentId);
			param.put("comment_id", mCommentBean.id);
		}

		return param;
	}

	/**
	 * @Description 上评论
	 * @param tv
	 * @param imageView
	 * @param commentBean
	 */
	protected void updateTag(final TextView tv, final ImageView imageView, final CommentBean commentBean) {
		// Without a comment bean or an activity, the method shows a failure toast, logs the case
		// and stops.
		if (commentBean == null || mActivity == null) {
			ToastUtil.showGeneralToast(mActivity, R.string.op_failed);
			CrashlyticsUtil.logException(new Exception("updateTag comment = " + (commentBean == null ? "null" : "value")));
			return;
		}
		String category = "";
		if (mItem instanceof AvatarBean) {
			category = "Avatar";
		} else if (mItem instanceof WpBean) {
			category = "Wp";
		} else if (mItem instanceof LwBean) {
			category = "LiveWp";
		} else if (mItem instanceof PortraitWpBean) {
			category = "PortraitWp";
		}
		// Same category mapping as addComment, with an upvote event name.
		PageAnaUtil.handleDetail(mActivity,"wpdetail_comment_rate", category);
		AnalysisUtil.event("comment_up", mItem.metaInfo().module, tag, mItem.id);
		// The icon changes and animates before any checks, so a repeated tap still animates.
		imageView.setImageResource(R.drawable.detail_comment_uped);
		final Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.comment_star_anim);
		imageView.startAnimation(animation);
		// A comment counts as already upvoted if its flag is set, its id is in the local cache, or
		// the current user wrote it; && binds before ||, so the last three tests form one group.
		if (commentBean.isup || KVManager.isUpLocalCache(getMainActivity(), commentBean.id) || UserUtil.getInstance() != null && commentBean.userBean != null
				&& !TextUtils.isEmpty(commentBean.userBean.id) && commentBean.userBean.id.equals(UserUtil.getInstance().getUid())) {
			commentBean.isup = true;
			String upTag = getMainActivity().getResources().getString(R.string.uptaged);
			ToastUtil.showToast(mActivity, upTag);
			return;
		}
		if (mUpCommenting) {
			ToastUtil.showToast(getMainActivity(), R.string.comment_submiting);
			return;
		}
		mUpCommenting = true;
		final String url = UrlUtil.upCommentUrl(mItem.metaInfo().module, mItem.metaInfo().module, mItem.id, commentBean.id);
		try {
			// The request params are built once per page and reused. They hold the device id,
			// Base64-encoded, as "did".
			if (upCommentparams == null) {
				upCommentparams = new RequestParams();

				String userInfo = Base64.encodeToString(DeviceUtil.getUniqueID(getActivity()).getBytes(), Base64.DEFAULT);
				upCommentparams.put("did", userInfo);
				LogUtil.i(tag, " userInfo encode = " + userInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The upvote is recorded locally and counted before the request. The request's outcome
		// does not change it; failure only prints the stack trace.
		KVManager.putUpComment(getMainActivity(), commentBean.id);
		commentBean.isup = true;
		ToastUtil.showToast(getMainActivity(), R.string.comment_up_successed);
		try {
			// A VIP who is logged in adds 9, anyone else adds 1. For example, "12" becomes 21 or
			// 13. Non-digit text releases the busy flag and returns without sending.
			if (TextUtils.isDigitsOnly(tv.getText())) {
				int size = Integer.parseInt(tv.getText().toString());
				boolean vip = UserUtil.getInstance().isLogin() && Const.PARAMS.IS_VIP;
				commentBean.size = vip ? 9 + size : 1 + size;
				tv.setText("" + commentBean.size);
			} else {
				mUpCommenting = false;
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpClientSingleton.getInstance().post(getMainActivity(), url, upCommentparams, new JsonHttpResponseHandler<HttpCodeBean>() {
			@Override
			public void onFinish() {
				super.onFinish();
				mUpCommenting = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody, HttpCodeBean httpCodeBean) {
				LogUtil.i(tag, "onSuccess");

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String source, HttpCodeBean errorResponse) {
				throwable.printStackTrace();
			}

			@Override
			protected HttpCodeBean parseResponse(String responseBody) throws Throwable {
				return HttpCodeBean.getCodeBean(responseBody);
			}
		});
	}

	/**
	 * 上评论，同时更新两处计数和图标
	 * 
	 * @param tv
	 * @param imageView
	 * @param otherCountView
	 * @param otherImageView
	 * @param commentBean
	 */
	protected void updateTag(final TextView tv, final ImageView imageView, final TextView otherCountView, final ImageView otherImageView,
			final CommentBean commentBean) {
		// Same flow as the three-argument updateTag, but it mirrors the icon and count into a
		// second pair of views and has no null guard on the bean or activity.
		AnalysisUtil.event("comment_up", mItem.metaInfo().module, tag, mItem.id);
		imageView.setImageResource(R.drawable.detail_comment_uped);
		otherImageView.setImageResource(R.drawable.detail_comment_op_up_selected);
		final Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.comment_star_anim);
		imageView.startAnimation(animation);
		otherImageView.startAnimation(animation);

		// Already-upvoted check, identical in effect to the three-argument version.
		if (commentBean.isup || KVManager.isUpLocalCache(getMainActivity(), commentBean.id) || UserUtil.getInstance() != null && commentBean.userBean != null
				&& commentBean.userBean.id != null && commentBean.userBean.id.equals(UserUtil.getInstance().getUid())) {
			commentBean.isup = true;
			String upTag = getMainActivity().getResources().getString(R.string.uptaged);
			ToastUtil.showToast(mActivity, upTag);
			return;
		}
		if (mUpCommenting) {
			ToastUtil.showToast(getMainActivity(), R.string.comment_submiting);
			return;
		}
		mUpCommenting = true;
		final String url = UrlUtil.upCommentUrl(mItem.metaInfo().module, mItem.metaInfo().module, mItem.id, commentBean.id);
		try {
			if (upCommentparams == null) {
				upCommentparams = new RequestParams();
				String userInfo = Base64.encodeToString(DeviceUtil.getUniqueID(getActivity()).getBytes(), Base64.DEFAULT);
				upCommentparams.put("did", userInfo);
				LogUtil.i(tag, " userInfo encode = " + userInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		KVManager.putUpComment(getMainActivity(), commentBean.id);
		commentBean.isup = true;
		ToastUtil.showToast(getMainActivity(), R.string.comment_up_successed);
		try {
			// Both count views get the new total. As before, non-digit text returns before any
			// request.
			if (TextUtils.isDigitsOnly(tv.getText())) {
				int size = Integer.parseInt(tv.getText().toString());
				boolean vip = UserUtil.getInstance().isLogin() && Const.PARAMS.IS_VIP;
				commentBean.size = vip ? 9 + size : 1 + size;
				tv.setText("" + commentBean.size);
				otherCountView.setText("" + commentBean.size);
			} else {
				mUpCommenting = false;
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpClientSingleton.getInstance().post(getMainActivity(), url, upCommentparams, new JsonHttpResponseHandler<HttpCodeBean>() {
			@Override
			public void onFinish() {
				super.onFinish();
				mUpCommenting = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody, HttpCodeBean httpCodeBean) {
				LogUtil.i(tag, "onSuccess");

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String source, HttpCodeBean errorResponse) {
				throwable.printStackTrace();
			}

			@Override
			protected HttpCodeBean parseResponse(String responseBody) throws Throwable {
				return HttpCodeBean.getCodeBean(responseBody);
			}
		});
	}

	public void showInputNum(int currInput, int maxInput) {
		// Renders "current/max". The current count turns red within 10 of the maximum; with max
		// 70, 59 is all grey and 60 is red.
		int inputField = maxInput - currInput;
		if (inputField > maxInput) {
			inputField = maxInput;
		}
		if (inputField <= maxInput) {
			if (currInput >= (maxInput - 10)) {
				String color = "<font color=\"#FF0000\">" + currInput + "</font><font color=\"#e7e7e7\">/" + maxInput + "</font>";
				inputCountTextView.setText(Html.fromHtml(color));
			} else {
				String color = "<font color=\"#e7e7e7\">" + currInput + "/" + maxInput + "</font>";
				inputCountTextView.setText(Html.fromHtml(color));
			}
		} else {
			inputCountTextView.setText("");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.i(tag, "adindexanaly setUserVisibleHint isVisibleToUser = " + isVisibleToUser + " this = " + this);
		if (isVisibleToUser && !isAd()) {
			// Advances the shared ad index once for each time a non-ad page becomes visible.
			AdUtil.increaseOneAdBiginsideIndex();
		}
		showAd(isVisibleToUser);
		// Visibility is forwarded to every listener still alive, and a visible page flushes
		// deferred avatars before the superclass records the hint.
		for (WeakReference<LifeCycleListener> listener : mLifeCycleListeners) {
			if (listener.get() != null) {
				listener.get().setUserVisibleHint(isVisibleToUser);
			}
		}
		LogUtil.i("DetailPage", "isVisibleToUser = " + isVisibleToUser + " this =" + this);
		if (isVisibleToUser) {
			fristLoad();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		super.onPause();
		for (WeakReference<LifeCycleListener> listener : mLifeCycleListeners) {
			if (listener.get() != null) {
				listener.get().onPause();
			}
		}
		LogUtil.i(tag, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners resume only while this page is the visible one.
		for (WeakReference<LifeCycleListener> listener : mLifeCycleListeners) {
			if (listener.get() != null && getUserVisibleHint()) {
				listener.get().onResume();
			}
		}
		// With ads disabled but a native ad view present, the header is told to hide its extra ad
		// entry.
		if (!Const.PARAMS.HAS_AD && mNativeAdView != null && mHeaderView != null && mHeaderView instanceof DetailHeaderView) {
			((DetailHeaderView) mHeaderView).hintMoreAd();
		}
		LogUtil.i(tag, "onResume isVisibleToUser = " + getUserVisibleHint());
	}

	@Override
	public boolean autoAnalysisPage() {
		return false;
	}

	@Override
	public String[] getURLs() {
		// Module (empty without meta info), this page's tag and the item id identify the page for
		// analytics.
		return new String[] { mMetaInfo == null ? "" : mMetaInfo.module, tag, mItem.id };
	}

	public void addLifeCycleListener(LifeCycleListener listener) {
		mLifeCycleListeners.add(new WeakReference<LifeCycleListener>(listener));
	}

	public void onDestroyView() {
		LogUtil.i(tag, "onDestroyView");
		// Pairs with the registration in onCreate so the activity stops calling this page's scroll
		// callbacks.
		DetailActivity.removeScrollIDLEListener(this);
		super.onDestroyView();
	}

	/**
	 * True only for a DetailAdBean whose isAd flag is set; a null item counts as not an ad.
	 */
	private boolean isAd() {
		if (mItem == null) {
			return false;
		}
		if (mItem instanceof DetailAdBean) {
			return ((DetailAdBean) mItem).isAd;
		} else {
			return false;
		}
	}

	private DetailAdBean getAdBean() {
		if (mItem instanceof DetailAdBean) {
			return (DetailAdBean) mItem;
		}
		return null;
	}

	/**
	 * Adds a 7dp spacer with the content background, then the ad view, and reports one exposure
	 * right away. Later exposures come from the custom scroll check, which requires that the ad is
	 * not yet shown.
	 */
	private void initNativeAdView() {
		if (mNativeAdView == null) {
			mNativeAdView = new DetailAdView(mActivity);
		}
		View blank = new View(mActivity);
		blank.setLayoutParams(new AbsListView.LayoutParams(DeviceUtil.getDisplayW(mActivity), DeviceUtil.dip2px(
				mActivity, 7f)));
		mListView.addHeaderView(blank);
		blank.setBackgroundResource(R.color.bg_content);
		mListView.addHeaderView(mNativeAdView);
		mNativeAdView.onExposured();
	}

	/**
	 * Reports and shows the ad only when this page is an ad slot and the argument is true; callers
	 * pass the current visibility.
	 */
	private void showAd(boolean isResume) {
		if (isAd() && getAdBean() != null && isResume) {
			LogUtil.i(tag, "showAd getAdBean() = " + getAdBean());
			AdUtil.analyticsShow(getActivity(), getAdBean().adItem, getAdBean().position);
			AdUtil.showAd(getAdBean().position, getAdBean().adItem);
		}
	}
	
	
	/** 显示评论操作弹窗 */
	private void showCommentOpPop(final CommentBean commentBean , final DetailAdapter.ViewItemHolder holder) {
		// The popup is anchored to the bottom bar and offset by the list height plus the bottom
		// bar height, so mBottomBar must be non-null here.
		CommentPopupWindow.show(mBottomBar, new CommentPopupWindow.OnCommendOpListener() {
			@Override
			public void onReply(View view, CommentBean commentBean) {
				if (!UserUtil.checkIsLogin(getMainActivity(), R.string.login_reply)) {
					return;
				}
				openEditComment(true, commentBean);
			}

			@Override
			public void onUpComment(View v, ImageView icon, TextView countText, ImageView otherIcon, TextView otherCountText, CommentBean commentBean) {
				// The popup's "other" views become the primary pair for updateTag, and its own
				// views are mirrored.
				updateTag(otherCountText, otherIcon, countText, icon, commentBean);
			}

			@Override
			public void onSendTitle(View v, TitleBean title, UserBean userBean) {
				// Sending a title requires login; a declined login prompt ends the action.
				if (!UserUtil.checkIsLogin(getMainActivity(), R.string.login_send)) {
					return;
				}
				sendTitle(title, userBean);
			}
		}, commentBean, holder , mListView.getHeight()+mBottomBar.getHeight());
	}

}
