package com.ixdetro.picasso.view;

import com.ixdetro.analysis.AnalysisNameInterface;

/**
 * A page of a tabbed pager: a list, a web page or a pager of pages. The host tells it when the
 * pager settles on it, when it is switched in or out and when its tab is tapped again; getURLs
 * names it for page statistics.
 */
public interface INavPage extends AnalysisNameInterface {

    /**
     * The pager settled on this page; a page loads its content here the first time.
     */
    void onScrollIDLE();

    /**
     * The tab of the shown page was tapped again: back to the top.
     */
    void onScrollTop();

    /**
     * The page became the current one; from is the index of the page left.
     */
    void onSwitchIn(int from);

    /**
     * The page stops being the current one; to is the index of the page shown next.
     */
    void onSwitchOut(int to);
}
