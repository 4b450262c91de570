package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.GlideUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * "Related" on a detail page: the albums and subjects that hold the item, one row each. The
 * first rows show at once; the more button (dr_more) shows the rest. Hidden when there are none.
 */
public class DetailRelevantLayout extends RelativeLayout {

    private static final int SHOWN_ROWS = 2;

    public DetailRelevantLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the rows: albums first, then subjects. An album opens its detail with the item's
     * metaInfo; a subject opens its web page.
     */
    public void setItem(ItemMetaInfo<?> metaInfo, List<AlbumBean> albums, List<SubjectBean> subjects) {
        final List<View> rows = new ArrayList<View>();
        for (AlbumBean album : albums) {
            rows.add(album.createRelevantView(getContext(), metaInfo));
        }
        for (SubjectBean subject : subjects) {
            rows.add(createSubjectView(subject));
        }
        setVisibility(rows.isEmpty() ? GONE : VISIBLE);
        final LinearLayout list = (LinearLayout) findViewById(R.id.dr_list);
        list.removeAllViews();
        for (int i = 0; i < rows.size() && i < SHOWN_ROWS; i++) {
            list.addView(rows.get(i));
        }
        final View more = findViewById(R.id.dr_more);
        more.setVisibility(rows.size() > SHOWN_ROWS ? VISIBLE : GONE);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = SHOWN_ROWS; i < rows.size(); i++) {
                    list.addView(rows.get(i));
                }
                more.setVisibility(GONE);
            }
        });
    }

    private View createSubjectView(final SubjectBean subject) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.relevant_item, null);
        GlideUtil.loadImage(getContext(), subject.thumbURL, (ImageView) view.findViewById(R.id.relevant_thumb));
        ((TextView) view.findViewById(R.id.relevant_type)).setText(R.string.detail_relevant_subject);
        ((TextView) view.findViewById(R.id.relevant_title)).setText(subject.title);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.launch(v.getContext(), subject.detailURL());
            }
        });
        return view;
    }
}
