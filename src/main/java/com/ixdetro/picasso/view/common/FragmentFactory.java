package com.ixdetro.picasso.view.common;

import androidx.fragment.app.Fragment;

/**
 * Makes the fragment of one page of a fragment pager.
 */
public abstract class FragmentFactory {

    public abstract Fragment createPage();
}
