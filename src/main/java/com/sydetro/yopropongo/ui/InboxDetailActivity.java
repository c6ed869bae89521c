package com.sydetro.yopropongo.ui;

import android.support.v4.app.Fragment;

import com.sydetro.yopropongo.ui.fragments.InboxDetailFragment;

/**
 * The suggest that InboxAdapter passes as JSON under "suggest" in the intent extras.
 */
public class InboxDetailActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new InboxDetailFragment();
    }
}
