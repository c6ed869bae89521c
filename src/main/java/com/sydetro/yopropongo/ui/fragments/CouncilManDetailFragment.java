/*
 * Shows one councilman's profile, read locally by the "councilman_id" argument: name, group,
 * email, position, bio, flag and avatar. A button opens ProposalsActivity for the same councilman.
 * One icon button is added for each stored social link, and each opens its URL through
 * ACTION_VIEW. Without arguments, or when no councilman matches the id, the inflated layout is
 * returned unfilled.
 */
package com.sydetro.yopropongo.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.CouncilLink;
import com.sydetro.yopropongo.models.CouncilMan;
import com.sydetro.yopropongo.ui.ProposalsActivity;
import com.sydetro.yopropongo.utils.UIUtils;

public class CouncilManDetailFragment extends Fragment {

    public static final String TAG = CouncilManDetailFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_councilman_detail, container, false);
        Bundle extras = getArguments();
        TextView lblFullName = (TextView) rootView.findViewById(R.id.lblFullName);
        TextView lblGroup = (TextView) rootView.findViewById(R.id.lblGroup);
        TextView lblEmail = (TextView) rootView.findViewById(R.id.lblEmail);
        TextView lblPosition = (TextView) rootView.findViewById(R.id.lblPosition);
        TextView lblBio = (TextView) rootView.findViewById(R.id.lblBio);
        ImageView imgAvatar = (ImageView) rootView.findViewById(R.id.imgAvatar);
        ImageView imgFlag = (ImageView) rootView.findViewById(R.id.imgFlag);
        Button btnShowProposals = (Button) rootView.findViewById(R.id.btnShowProposals);
        final LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.social_buttons);

        if (extras != null) {
            // Declared final so the click listener below can capture it; getInt returns 0 if the
            // key is absent.
            final int councilmanID = extras.getInt("councilman_id");
            CouncilMan councilman = CouncilMan.getByID(getActivity().getBaseContext(), councilmanID);
            if (councilman != null) {
                lblFullName.setText(councilman.first_name + " " + councilman.last_name);

                Log.e(TAG, councilman.agrupation);
                // Group, position and flag come from CouncilMan helpers that take a Context rather
                // than from raw fields, and the group text is upper-cased for display.
                lblGroup.setText(councilman.getAgrupation(getActivity().getBaseContext()).toUpperCase());
                lblEmail.setText(councilman.email);
                lblPosition.setText(councilman.getPosition(getActivity().getBaseContext()));
                lblBio.setText(councilman.bio);
                imgFlag.setImageResource(councilman.getFlag(getActivity().getBaseContext()));

                // The avatar is loaded only when its string is longer than five characters, so
                // shorter values leave the layout's image in place; DiskCacheStrategy.ALL lets
                // Glide cache both the source and the resized image on disk.
                if (councilman.avatar.length() > 5) {
                    Glide.with(getActivity()).load(councilman.avatar)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imgAvatar);
                }

                btnShowProposals.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ProposalsActivity.class);
                        intent.putExtra("councilman_id", councilmanID);
                        startActivity(intent);
                    }
                });

                // Each row of this cursor becomes its own button, so a councilman with five links
                // gets five icons in social_buttons, in cursor order.
                Cursor cursor = CouncilLink.getLinkByUser(getActivity(), councilman.id);
                while (cursor.moveToNext()) {
                    // A new final copy is made on each pass, so each listener opens its own link's
                    // URL and not the last one read.
                    final CouncilLink councilLink = CouncilLink.fromCursor(cursor);
                    FrameLayout button = (FrameLayout) inflater.inflate(R.layout.item_link, null);
                    ImageView img = (ImageView) button.findViewById(R.id.imgSocialIcon);
                    img.setImageResource(UIUtils.getSocialIcon(councilLink.type));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Starts the viewer for the parsed URL first, then shows the link type
                            // as a short toast.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(councilLink.url));
                            startActivity(browserIntent);
                            Toast.makeText(getActivity(), councilLink.type, Toast.LENGTH_SHORT).show();
                        }
                    });
                    linearLayout.addView(button);
                }
                // Closed after every row has been turned into a button, because nothing reads the
                // cursor after the loop.
                cursor.close();
            }
        }
        return rootView;
    }
}
