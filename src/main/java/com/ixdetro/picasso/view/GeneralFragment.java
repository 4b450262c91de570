package com.ixdetro.picasso.view;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.util.AnalysisUtil;

/**
 * A page fragment that sends its page visit (getURLs) each time it is shown to the user while
 * resumed, unless autoAnalysisPage says no.
 */
public class GeneralFragment extends BaseFragment implements AnalysisNameInterface {

    /**
     * Whether showing the page sends its visit; pages that send it themselves return false.
     */
    public boolean autoAnalysisPage() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            analysisPage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            analysisPage();
        }
    }

    private void analysisPage() {
        if (autoAnalysisPage()) {
            AnalysisUtil.eventPage(getActivity(), getURLs());
        }
    }
}
