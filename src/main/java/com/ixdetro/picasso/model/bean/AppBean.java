/*
 * Models an advertised app that can be downloaded, parsed from JSON and stored under an APK path
 * built from its id. The shared meta info picks one of five row layouts by type and binds
 * whichever icon, name, size, description and download views that layout has. Tapping the row
 * opens target in WebActivity. The download button starts an APK download with a notification and
 * sends analytics when the download starts and when it succeeds.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBean extends DownloadApkBean
{
	private static final long serialVersionUID = -1507095521344214410L;
	
	/**
	 * Picks the row layout in createItemView through ITEM_RES_IDS.
	 */
	public int type;
	public String desc;
	public String iconURL;
	public String target;
	public int size;
	
	/**
	 * The path is Const.Dir.AD_APK_PATH formatted with the id, so each app id maps to its own
	 * file.
	 */
	@Override
    public File getApkFile()
    {
        return new File(String.format(Const.Dir.AD_APK_PATH, this.id));
    }
	
	/**
	 * Missing keys become empty strings, or 0 for size, rather than throwing.
	 */
	@Override
	public void readJson(JSONObject json) throws JSONException
	{
		this.id = json.optString("id");
		this.name = json.optString("name");
		this.iconURL = json.optString("icon");
		this.target = json.optString("target");
		this.apkURL = json.optString("apk");
		this.desc = json.optString("desc");
		this.size = json.optInt("size");
	}

    @Override
    public ItemMetaInfo<AppBean> metaInfo()
    {
        return getMetaInfo();
    }
    
    private static ItemMetaInfo<AppBean> sMetaInfo;
    /**
     * Built on the first call; every AppBean shares it through metaInfo().
     */
    public static ItemMetaInfo<AppBean> getMetaInfo()
    {
        if (sMetaInfo == null)
        {
            sMetaInfo = new ItemMetaInfo<AppBean>(AppBean.class, 17, 
                    "adapp", "adapp", R.string.application, 0, 0, 
                    R.color.main_application, R.drawable.selector_tab_app, 0, R.drawable.selector_nav_app,
                    R.color.selector_aw_tab_text, R.drawable.selector_btn_bg_app,
                    5, -1, 0, 0, 0.0f, 0) 
            {
                private static final long serialVersionUID = 5031494794276432677L;

                @Override
                public View createItemView(LayoutInflater inflater, int position, AppBean item)
                {
                    // type counts from 1: type 3 inflates app_item_3, and type 5 inflates
                    // app_item_1 again. A type of 0, a negative type or any type above 5 logs an
                    // error and returns null instead of a view.
                    int index = item.type - 1;
                    if (index < 0 || index >= ITEM_RES_IDS.length)
                    {
                        LogUtil.e(this, "createItemView", "Unexpected type of ad block: " + "type=" + item.type);
                        return null;
                    }
                    return inflater.inflate(ITEM_RES_IDS[index], null);
                }
                
                @Override
                public ItemViewHolder<AppBean> createItemViewHolder(final View itemView, int position, AppBean item)
                {
                    // findViewById returns null for a view the inflated layout lacks, which is why
                    // name, size, desc and download are checked before use below.
                    final ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
                    final TextView name = (TextView) itemView.findViewById(R.id.name);
                    final TextView size = (TextView) itemView.findViewById(R.id.size);
                    final TextView desc = (TextView) itemView.findViewById(R.id.desc);
                    final TextView download = (TextView) itemView.findViewById(R.id.download);
                    return new ItemViewHolder<AppBean>()
                    {
                        @Override
                        public void updateView(Context context, int position, final AppBean item)
                        {
                        	
                            // Listeners are set again on every bind because a reused row may now
                            // show another item, and each listener captures that item.
                            itemView.setOnClickListener(new View.OnClickListener()
                            {                           
                                @Override
                                public void onClick(View v)
                                {
                                    WebActivity.launch(v.getContext(), item.target);
                                }
                            });
                            GlideUtil.loadImage(context, item.iconURL, icon,R.drawable.transparent_bg);
                            if (name != null) {
                                name.setText(item.name);
                            }
                            if (size != null) {
                                // Shows the raw size number after the localized label, such as
                                // "<label>: 2048", with no unit conversion.
                                size.setText(context.getResources().getText(R.string.size) + ": " + item.size);
                            }
                            if (desc != null) {
                                desc.setText(item.desc);
                            }
                            if(download != null)
                            {
                            	download.setClickable(true);
                            	download.setOnClickListener(new View.OnClickListener()
                            	{
                                    @Override
                                    public void onClick(View v) 
                                    {
                                        // installType is set on the item before it is handed to
                                        // ApkDownUtil.
                                        item.installType = "app_block_installed";
                                        // Only the start and success callbacks report analytics,
                                        // each keyed by the APK URL; an existing local file, a
                                        // stop or an error reports nothing.
                                        ApkDownUtil.downApkWithNotification(v.getContext(), item, true, true, new ApkDownUtil.DownloadApkListener()
                                        {
                                            @Override
                                            public void onLocalExistInstall()
                                            {
                                            }
                                            
                                            @Override
                                            public void onStartDownload()
                                            {            
                                            	AnalysisUtil.eventHasEventURL("app_block_start_download", item.apkURL);
                                             }
                                            
                                            @Override
                                            public void onDownloadSuccess()
                                            {
                                              	AnalysisUtil.eventHasEventURL("app_block_finish_download", item.apkURL);
                                            }
                                            
                                            @Override
                                            public void onDownloadStop()
                                            {
                                            }
                                            
                                            @Override
                                            public void onDownloadError()
                                            {
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    };
                }
            };
        }
        return sMetaInfo;
    }
    
    /**
     * Indexed by type minus 1; the fifth entry repeats the first layout.
     */
    private static final int ITEM_RES_IDS[] =
        {
            R.layout.app_item_1, 
            R.layout.app_item_2, 
            R.layout.app_item_3,
            R.layout.app_item_4,
            R.layout.app_item_1
        };
}
