package com.ixdetro.picasso.view;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: BaseActivity offers them back presses first.
 */
public class BaseFragment extends Fragment {

    /**
     * Back was pressed while this fragment is shown; true when it handled it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The signed-in user changed; a fragment that shows user data reloads it.
     */
    public void refreshLoginInfo() {
    }
}
