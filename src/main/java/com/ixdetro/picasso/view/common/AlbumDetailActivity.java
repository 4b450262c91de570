/*
 * Shows an album above its item list. launch puts the album and the kind of its items in the
 * intent, and onCreate builds the list page with one header view inflated once. An album that
 * arrives without a title is fetched by id, and the header is filled when the fetch succeeds;
 * otherwise the header is filled at once. Favourite taps go to FavAlbumHomeButton, whose result
 * updates the stored count and flag and redraws them.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import org.apache.http.Header;

/**
 * An album: its cover, name, description, maker and favourite button above its items. An album
 * known only by its id (a link) is loaded from the server first.
 */
public class AlbumDetailActivity extends GeneralActivity implements View.OnClickListener {

    private static final String KEY_ALBUM = "Album";
    private static final String KEY_META_INFO = "MetaInfo";

    private AlbumBean mAlbum;
    /** The kind of the album's items */
    private ItemMetaInfo<?> mMetaInfo;
    private View mHeader;
    private FavAlbumHomeButton mFavButton;

    public static void launch(Context context, AlbumBean album, ItemMetaInfo<?> metaInfo) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        // The cast selects putExtra's Parcelable form, which matches getParcelableExtra in
        // onCreate; metaInfo goes as a Serializable.
        intent.putExtra(KEY_ALBUM, (Parcelable) album);
        intent.putExtra(KEY_META_INFO, metaInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlbum = getIntent().getParcelableExtra(KEY_ALBUM);
        mMetaInfo = (ItemMetaInfo<?>) getIntent().getSerializableExtra(KEY_META_INFO);
        // Without either extra there is nothing to load or show, so the activity ends before any
        // layout is set.
        if (mAlbum == null || mMetaInfo == null) {
            ToastUtil.showToast(this, R.string.op_failed);
            finish();
            return;
        }
        setContentView(R.layout.album_detail_activity);
        findViewById(R.id.back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.album);

        // Inflated with no parent because the list page adds it as its header. showAlbum fills it
        // later, possibly only after the network load.
        mHeader = LayoutInflater.from(this).inflate(R.layout.album_detail_header, null);
        mFavButton = (FavAlbumHomeButton) mHeader.findViewById(R.id.fav_album_home_btn);
        mFavButton.setOnClickListener(this);
        // The page exists before showAlbum or loadAlbum runs, so the header is already in the list
        // when it is filled.
        View page = createPage(mMetaInfo);
        ((ViewGroup) findViewById(R.id.album_content)).addView(page);
        if (TextUtils.isEmpty(mAlbum.title)) {
            loadAlbum();
        } else {
            showAlbum();
        }
        ((INavPage) page).onScrollIDLE();
    }

    /**
     * The album's items (/album/{id}/{module}) with the album above them.
     */
    private <T extends ItemBean> View createPage(ItemMetaInfo<T> metaInfo) {
        // An album id of 12 with items of module wallpaper gives the album list URL followed by
        // /12/wallpaper.
        String url = UrlUtil.getItemListUrl(AlbumBean.getMetaInfo().module) + "/" + mAlbum.id + "/" + metaInfo.module;
        // The anonymous factory and page change only one thing: they put the shared header above
        // the list.
        return new ContentPage.Factory<T>(metaInfo, url, ItemListView.PAGE_SIZE, null, false, false, null, metaInfo.nameResId) {
            @Override
            protected ItemListView<T> makePage(Context context) {
                return new ContentPage<T>(context) {
                    @Override
                    protected void initHeaderView() {
                        // Added before super.initHeaderView so it sits above any header the base
                        // adds; false makes the header not selectable.
                        addHeaderView(mHeader, null, false);
                        super.initHeaderView();
                    }
                };
            }
        }.createPage(this);
    }

    private void loadAlbum() {
        // mAlbum is replaced only when the response parses to an album. On failure, or when
        // parsing gives null, nothing changes and the header stays unfilled.
        HttpClientSingleton.getInstance().get(this, UrlUtil.getItemDetailUrl(AlbumBean.getMetaInfo().module, mAlbum.id),
                new JsonHttpResponseHandler<AlbumBean>() {
                    @Override
                    protected AlbumBean parseResponse(String rawJsonData) throws Throwable {
                        return AlbumBean.getMetaInfo().getItemFromJson(rawJsonData);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AlbumBean album) {
                        if (album != null) {
                            mAlbum = album;
                            showAlbum();
                        }
                    }
                });
    }

    private void showAlbum() {
        ((TextView) findViewById(R.id.title)).setText(mAlbum.title);
        // The larger thumbnail is used when present; an empty one falls back to thumbURL.
        GlideUtil.loadImage(this, TextUtils.isEmpty(mAlbum.largerThumbURL) ? mAlbum.thumbURL : mAlbum.largerThumbURL,
                (ImageView) mHeader.findViewById(R.id.album_cover));
        ((TextView) mHeader.findViewById(R.id.album_title)).setText(mAlbum.title);
        ((TextView) mHeader.findViewById(R.id.album_desc)).setText(mAlbum.desc);
        ((TextView) mHeader.findViewById(R.id.album_user)).setText(mAlbum.userBean == null ? "" : mAlbum.userBean.name);
        showFavs();
    }

    private void showFavs() {
        ((TextView) mHeader.findViewById(R.id.album_favs)).setText(getString(R.string.album_favs, mAlbum.favs));
        mFavButton.updateFavUI(mAlbum.isFav);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            finish();
        } else if (v.getId() == R.id.fav_album_home_btn) {
            mFavButton.updateData(mAlbum, new FavUpdateListener() {
                @Override
                public void updateFav(boolean isFav) {
                    // The count moves only when the state changes. Going from not faved to faved
                    // with favs 5 gives 6, while a result equal to the current state leaves favs
                    // as it is.
                    if (isFav != mAlbum.isFav) {
                        mAlbum.favs += isFav ? 1 : -1;
                    }
                    mAlbum.isFav = isFav;
                    showFavs();
                }
            });
        }
    }

    @Override
    public String[] getURLs() {
        // mAlbum is null when onCreate ended early, so an empty string is given for the id then.
        return new String[] { getClass().getSimpleName(), mAlbum == null ? "" : mAlbum.id };
    }
}
