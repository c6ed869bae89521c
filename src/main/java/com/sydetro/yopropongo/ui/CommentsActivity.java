package com.sydetro.yopropongo.ui;

import android.support.v4.app.Fragment;

import com.sydetro.yopropongo.ui.fragments.CommentsFragment;

/**
 * All the comments of the proposal whose "proposal_id" arrives in the intent extras.
 */
public class CommentsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new CommentsFragment();
    }
}
