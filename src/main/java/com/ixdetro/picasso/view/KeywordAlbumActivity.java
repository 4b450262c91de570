package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.FavAlbumContentPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.androidesk.R;

/**
 * All albums of one kind of content found for a search keyword (the "more" of the search page's
 * albums): the albums (res.album) of the keyword search in that kind.
 */
public class KeywordAlbumActivity extends GeneralActivity {

    private static final String KEY_META_INFO = "MetaInfo";
    private static final String KEY_KEYWORD = "Keyword";

    public static void launch(Context context, ItemMetaInfo metaInfo, String keyword) {
        Intent intent = new Intent(context, KeywordAlbumActivity.class);
        intent.putExtra(KEY_META_INFO, metaInfo);
        intent.putExtra(KEY_KEYWORD, keyword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyword_album_activity);
        ItemMetaInfo<?> metaInfo = (ItemMetaInfo<?>) getIntent().getSerializableExtra(KEY_META_INFO);
        String keyword = getIntent().getStringExtra(KEY_KEYWORD);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.keyword_album_title, keyword));
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // an album list whose tap opens the album (a plain list would open the detail pages)
        View page = new FavAlbumContentPage.Factory<AlbumBean>(AlbumBean.getMetaInfo(),
                UrlUtil.getKeywordItemListUrl(metaInfo.module, keyword), ItemListView.PAGE_SIZE, "new", false, false, null,
                R.string.album).createPage(this);
        ((ViewGroup) findViewById(R.id.keyword_album_content)).addView(page);
        ((INavPage) page).onScrollIDLE();
    }
}
