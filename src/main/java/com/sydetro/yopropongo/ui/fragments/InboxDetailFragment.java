/*
 * Shows one citizen proposal from the inbox and lets the councilman accept or reject it. The
 * Suggest arrives as JSON in the "suggest" argument, the same key InboxAdapter puts on its intent,
 * and is rebuilt with Gson. The two buttons send the proposal's id to ProposalClient's enable or
 * disable request. On success the server's result text is shown as a toast and the hosting
 * activity finishes.
 */
package com.sydetro.yopropongo.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.Suggest;
import com.sydetro.yopropongo.networking.callbacks.ProposalCallbacks;
import com.sydetro.yopropongo.networking.clients.ProposalClient;

public class InboxDetailFragment extends Fragment implements ProposalCallbacks.disableProposal, ProposalCallbacks.enableProposal {
    private static final String TAG = InboxDetailFragment.class.getSimpleName();
    private ProposalClient proposalClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, with this fragment receiving both the enable and the
        // disable callbacks.
        proposalClient = new ProposalClient(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox_detail, container, false);
        Bundle extras = this.getArguments();
        if (rootView != null) {
            if (extras != null) {
                // Declared final so both click listeners read the id of the same Suggest.
                final Suggest suggest = new Gson().fromJson(extras.getString("suggest"), Suggest.class);
                ((TextView)rootView.findViewById(R.id.lblTitle)).setText(suggest.title);
                ((TextView)rootView.findViewById(R.id.lblSummary)).setText(suggest.summary);
                ((TextView)rootView.findViewById(R.id.lblName)).setText(suggest.proposer.full_name);

                Button btnAgree = (Button) rootView.findViewById(R.id.enableProposal);
                btnAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Accepting sends enableProposal, and the reply arrives later in
                        // onEnableProposalSuccess or onEnableProposalFailed.
                        proposalClient.enableProposal(suggest.id);
                    }
                });

                Button btnDisagree = (Button) rootView.findViewById(R.id.disableProposal);
                btnDisagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        proposalClient.disableProposal(suggest.id);
                    }
                });

                // Hides the padding block and fills the header with fixed title and hint texts,
                // both upper-cased.
                rootView.findViewById(R.id.paddingBlock).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.headerTitle)).setText(getString(R.string.title_citizen_proposal).toUpperCase());
                ((TextView) rootView.findViewById(R.id.headerSubtitle)).setText(getString(R.string.hint_proposal_detail).toUpperCase());
            }
        }
        return rootView;
    }

    @Override
    public void onDisableProposalSuccess(String result, int statusCode) {
        // Once the user has left the screen there is no activity to show or finish.
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        // Finishing the activity closes the detail screen once the server has reported success.
        getActivity().finish();
    }

    @Override
    public void onDisableProposalFailed(String reason, int statusCode) {

    }

    @Override
    public void onEnableProposalSuccess(String result, int statusCode) {
        // Same guard and flow as the disable reply.
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void onEnableProposalFailed(String reason, int statusCode) {

    }
}
