package com.ixdetro.picasso.view;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.util.AnalysisUtil;

/**
 * Base of the app's ordinary screens: reports entering and leaving the app on resume and pause,
 * and the screen's page visit (getURLs) on each resume unless autoAnalysisPage says no.
 */
public class GeneralActivity extends BaseActivity implements AnalysisNameInterface {

    @Override
    protected void onResume() {
        super.onResume();
        AnalysisUtil.activateVisit(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalysisUtil.onBackPressed(this);
    }

    /**
     * Whether each resume sends the page visit; screens that send it themselves with
     * manualAnalysisPage return false.
     */
    public boolean autoAnalysisPage() {
        return true;
    }

    @Override
    public boolean eventPage() {
        return autoAnalysisPage();
    }

    /**
     * Sends this screen's page visit now.
     */
    public void manualAnalysisPage() {
        AnalysisUtil.eventPage(this, getURLs());
    }
}
