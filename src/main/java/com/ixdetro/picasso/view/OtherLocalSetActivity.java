/*
 * Settings screen with back, notification toggle, cache clearing, about and user-agreement rows.
 * The notification state lives in the NOTIFICATION preference, which defaults to on. onResume
 * redraws the switch from it. A tap on its row flips the preference, redraws, logs an analytics
 * event and enables or disables the push agent to match.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.task.common.ClearCacheTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.PrefUtil;
import com.androidesk.R;
import com.umeng.message.PushAgent;

public class OtherLocalSetActivity extends GeneralActivity implements View.OnClickListener
{
    private static final String tag = "OtherLocalSetActivity";
    private LinearLayout mBackLayout;
    private RelativeLayout mNotifyLayout, mCleanLayout, mAboutLayout;
    private TextView mNotifyDes;
    private ImageView mNotifySwitch;

    public static void launch(Context ctx)
    {
        ctx.startActivity(new Intent(ctx, OtherLocalSetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_local_set_activity);
        initView();
    }

    private void initView()
    {
        mBackLayout = (LinearLayout)findViewById(R.id.back_layout);
        mNotifyLayout = (RelativeLayout)findViewById(R.id.notify_layout);
        mCleanLayout = (RelativeLayout)findViewById(R.id.clean_layout);
        mAboutLayout = (RelativeLayout)findViewById(R.id.about_layout);

        findViewById(R.id.user_protocol_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the service agreement page under the app host in a web screen.
                WebActivity.launch(v.getContext(), Const.URL.HOST + "/web_html/service_protocol.html", false);
            }
        });

        mNotifyDes = (TextView)findViewById(R.id.notify_describle);
        mNotifySwitch = (ImageView)findViewById(R.id.notify_switch);
        // The back, notify, clean and about rows share this activity's onClick, which tells them
        // apart by view id.
        mBackLayout.setOnClickListener(this);
        mNotifyLayout.setOnClickListener(this);
        mCleanLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.back_layout)
        {
            finish();
        }
        else if(id == R.id.notify_layout)
        {
            // on is the state before the tap: true turns notifications off, false turns them on.
            boolean on = PrefUtil.getBoolean(getApplicationContext(), "NOTIFICATION", true);
            // Writes and shows the flipped state before the push agent is told to change.
            setSwitchState(on, mNotifyDes);
            
            PushAgent pushAgent = PushAgent.getInstance(this);
            
            if(on)
            {
            	AnalysisUtil.event("set_notification_close");
            	// 关闭
            	pushAgent.disable();
            }
            else
            {
            	AnalysisUtil.event("set_notification_open");
            	
            	// 开启
            	pushAgent.enable();
            }
        }
        else if(id == R.id.clean_layout)
        {
        	AnalysisUtil.event("set_clear_cache");
            // Each tap starts a new ClearCacheTask; repeated taps are not blocked here.
            new ClearCacheTask(this).execute();
        }
        else if(id == R.id.about_layout)
        {
            startActivity(new Intent(this, AboutActivity.class));
        }
    };

    private void setSwitchState(boolean on, View v)
    {
        // Acts only on the notification description view; any other view is ignored.
        if(v.getId() == R.id.notify_describle)
        {
            // Stores the opposite of on. For example, on true stores false and shows the close
            // text with the unchecked icon.
            PrefUtil.putBoolean(getApplicationContext(), "NOTIFICATION", !on);
            if(on)
            {
                ((TextView)v).setText(getString(R.string.close));
                mNotifySwitch.setImageResource(R.drawable.sm_sl_unchecked);

            }
            else
            {
                ((TextView)v).setText(getString(R.string.open));
                mNotifySwitch.setImageResource(R.drawable.sm_sl_checked);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getSwitchState();
    }

    /**
     * Called from onResume, so the switch shows changes made while the screen was away.
     */
    public void getSwitchState()
    {
        // The default true matches onClick, so an unset preference shows and behaves as on.
        boolean on = PrefUtil.getBoolean(getApplicationContext(), "NOTIFICATION", true);
        if(on)
        {
            mNotifyDes.setText(getString(R.string.open));
            mNotifySwitch.setImageResource(R.drawable.sm_sl_checked);
        }
        else
        {
            mNotifyDes.setText(getString(R.string.close));
            mNotifySwitch.setImageResource(R.drawable.sm_sl_unchecked);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

}
