package com.sydetro.yopropongo.ui;

import android.support.v4.app.Fragment;

import com.sydetro.yopropongo.ui.fragments.CouncilManDetailFragment;

/**
 * The councilman whose "councilman_id" arrives in the intent extras.
 */
public class CouncilManDetailActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new CouncilManDetailFragment();
    }
}
