/*
 * Web-backed navigation page with an upload button that opens CPCreateActivity. When that activity
 * returns a success code with a non-empty list of items, onActivityResult hands the items and
 * description to ImageUploadUtil together with a new listener. The listener adds a progress row to
 * mProgressLL when the upload starts, updates its text as files progress and removes it when the
 * upload finishes. Failures of single files are shown as toasts.
 */
package com.ixdetro.picasso.view.nav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.picasso.util.ImageUploadUtil;
import com.ixdetro.picasso.view.composer.CPCreateActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.util.ArrayList;

public class NavCPFragment extends NavWebFragment implements View.OnClickListener, AnalysisNameInterface {

    private static final String TAG = NavCPFragment.class.getSimpleName();
    private View mUpload;

    private LinearLayout mProgressLL;

    /**
     * Stores the page URL under the "key_url" argument; the fragment must be created through this
     * factory for that argument to be present.
     */
    public static NavCPFragment instanceFragment(String url) {
        Bundle data = new Bundle();
        data.putString("key_url", url);
        NavCPFragment fragment = new NavCPFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Returns null if no fragment was added under a tag equal to this class's simple name.
     */
    public static NavCPFragment getInstance(FragmentActivity activity) {
        return (NavCPFragment) activity.getSupportFragmentManager().findFragmentByTag(NavCPFragment.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This fragment's own views are bound before the parent's initView runs.
     */
    @Override
    protected void initView(View v) {
        mProgressLL = (LinearLayout) v.findViewById(R.id.cp_upload_progress_ll);
        mUpload = v.findViewById(R.id.composer_upload);
        mUpload.setOnClickListener(this);
        super.initView(v);
    }

    @Override
    public void onClick(View v) {
        LogUtil.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.composer_upload:
                // Passing this fragment routes the activity's result back to onActivityResult
                // below.
                CPCreateActivity.launch(this, false);
                break;
        }
    }


    /**
     * Builds a new listener for each upload. Each one owns its progress row and counters, so
     * parallel uploads do not share state. It keeps the activity it was built in, as the upload
     * goes on after the fragment is detached.
     */
    private ComposerManager.OnComposerListener getComposerListener() {
        final Context context = getActivity();

        return new ComposerManager.OnComposerListener() {
            // Set to the start time in milliseconds and used only to tag log lines.
            long uploadId = 0;
            // Starting at -1 means the first onProgress call always resets mOldProgress for the
            // first file.
            private int mImageProgress = -1;
            private double mOldProgress;

            private TextView mProgressTV;
            private View mProgressView;

            @Override
            public void startUpload(int count) {
                LogUtil.i(TAG, "on start");
                // Each upload inflates its own row and stacks it in mProgressLL; finishUpload
                // removes that same row.
                mProgressView = LayoutInflater.from(context).inflate(R.layout.cp_upload_progress_item, null);
                mProgressTV = (TextView) mProgressView.findViewById(R.id.upload_desc_tv);
                int height = context.getResources().getDimensionPixelOffset(R.dimen.upload_progress_item_height);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        height);
                mProgressLL.addView(mProgressView, params);

                uploadId = System.currentTimeMillis();
                // Example: with count 3 the row shows the description followed by "(0/3)".
                mProgressTV.setText(context.getResources().getString(R.string.upload_progress_desc) + "(0/" + count + ")");
                LogUtil.i(TAG, "ComposerManager listener start upload id = " + uploadId);
            }

            @Override
            public void finishUpload() {
                LogUtil.i(TAG, "ComposerManager listener finish upload id = " + uploadId);
                ToastUtil.showToast(context, "上传完成");
                mProgressLL.removeView(mProgressView);
            }

            @Override
            public void onSingleFileSuccess(String desc, ArrayList<String> filePaths, int current, int count) {
                LogUtil.i(TAG, "onSuccess desc = " + desc + " filePaths size = " + (filePaths == null ? "null" : filePaths
                        .size()));
                LogUtil.i(TAG, "onSuccess progress = " + current + " total = " + count);
            }

            @Override
            public void onSingleFileFail(String desc, ArrayList<String> filePaths, int current, int count) {
                // The failing file's index is formatted into the string resource as text.
                String failDesc = String.format(context.getResources().getString(R.string.upload_file_fail), current + "");
                ToastUtil.showToast(context, failDesc);
            }

            @Override
            public void onProgress(String desc, ArrayList<String> filePaths, int current, int count, final double progress) {
                // A new file index resets the baseline, so each file's progress is measured from
                // 0.
                if (mImageProgress != current) {
                    mImageProgress = current;
                    mOldProgress = 0.0;
                }
                // Progress is a fraction from 0 to 1, and the row updates only after it rises more
                // than 0.1 above the last shown value. Example: 0.05 is skipped, 0.15 shows 15%,
                // 0.2 is skipped, and 0.26 shows 26%.
                if (progress - mOldProgress > 0.1) {
                    mOldProgress = progress;
                    final String proStr = "(" + current + "/" + count + ") " + (int) (100 * progress) + "%";
                    // The text change is posted to the main looper, so the TextView is updated on
                    // the UI thread even when this callback runs on another thread.
                    Handler mainHander = new Handler(Looper.getMainLooper());
                    mainHander.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressTV.setText(context.getResources().getString(R.string.upload_progress_desc)
                                    + proStr);
                        }
                    });

                }

                LogUtil.i(TAG, "onProgress singlePercent = " + progress);
            }

            @Override
            public void onFail(String desc, ArrayList<String> filePaths, int current) {
                LogUtil.i(TAG, "onFail desc = " + desc + " filePaths size = " + (filePaths == null ? "null" : filePaths
                        .size()) + " uploadCount = " + current);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);

        // The result is ignored unless the request code, the success result code and a non-empty
        // item list all match.
        if (requestCode != CPCreateActivity.REQUEST_CODE) {
            return;
        }
        if (resultCode != CPCreateActivity.RESULT_SUCCESS_CODE) {
            return;
        }

        if (data == null) return;
        ArrayList temps = data.getParcelableArrayListExtra(CPCreateActivity.KEY_RESULT_ITEMS);
        LogUtil.i(TAG, "temps size = " + (temps == null ? "null" : temps.size()));

        if (temps == null || temps.isEmpty()) return;
        String desc = data.getStringExtra(CPCreateActivity.KEY_RESULT_DESC);

        // A fresh listener is created for each upload, so concurrent uploads each get their own
        // row and counters.
        ImageUploadUtil.uploadFile(getActivity(), temps, desc, getComposerListener());

    }

    /**
     * This page uses a single URL key, "composer".
     */
    @Override
    public String[] getURLs() {
        return new String[]{
                "composer",
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nav_cp_fragment;
    }
}
