package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.view.View;

/**
 * A fragment page that also makes the tab naming it.
 */
public abstract class FragmentWithTabFactory extends FragmentFactory {

    public abstract View createTab(Context context);
}
