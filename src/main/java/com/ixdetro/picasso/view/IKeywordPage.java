package com.ixdetro.picasso.view;

/**
 * A search result page whose keyword comes from its host and may change while it is shown.
 */
public interface IKeywordPage {

    /**
     * Drops every result shown.
     */
    void clearAllContent();

    /**
     * Hides the loading indicator.
     */
    void closeLoadingView();

    /**
     * Takes the host's current keyword; true when it differs from the one shown, whose results
     * are then dropped.
     */
    boolean keywordChangeed();

    /**
     * The host's keyword changed: drop the results and search again.
     */
    void notifyKeywordChanged();
}
