/*
 * Shows one proposal, loaded from local storage by its "proposal_id" argument, and lets the user
 * rate it, comment on it, browse its attachments, open the full comment list and share it. A
 * single proposal client, created in onCreateView with this fragment as its callback, fetches the
 * latest comments and sends ratings and comments. Rating and commenting show a progress bar that
 * their success and failure callbacks hide again. The comment and attachment dialogs are built
 * once per view creation and kept in fields, so the click listeners only show them. Each network
 * action checks connectivity first and shows a snackbar when offline.
 */
package com.sydetro.yopropongo.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.Attachment;
import com.sydetro.yopropongo.models.Comment;
import com.sydetro.yopropongo.models.Proposal;
import com.sydetro.yopropongo.networking.callbacks.ProposalCallbacks;
import com.sydetro.yopropongo.networking.callbacks.ServerCallbacks;
import com.sydetro.yopropongo.networking.clients.ProposalClient;
import com.sydetro.yopropongo.ui.CommentsActivity;
import com.sydetro.yopropongo.ui.adapters.AttachAdapter;
import com.sydetro.yopropongo.ui.adapters.CommentAdapter;
import com.sydetro.yopropongo.utils.ConnectionUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class ProposalDetailFragment extends Fragment implements ProposalCallbacks.getComments, ProposalCallbacks.rate, ProposalCallbacks.comment,
        ServerCallbacks.internalServerError {
    private static final String TAG = ProposalDetailFragment.class.getSimpleName();
    /**
     * Number of comments requested for the inline list; the full list is opened in
     * CommentsActivity.
     */
    private static final int LIMIT = 5;

    private ProposalClient client;
    /**
     * Set in onCreateView and later used by onGetCommentsSuccess to build the comment adapter.
     */
    private Context context;

    private View rootView;

    // Comments Popup
    private MaterialDialog commentDialog;
    private SmoothProgressBar progressBar;
    private TextView txtComment;

    // Files Popup
    private MaterialDialog filesDialog;

    private ListView listComments;
    /**
     * While this holds -1, rating and commenting are refused. Bundle.getInt returns 0, not -1,
     * when the key is absent.
     */
    private int proposalID = -1;

    /**
     * Null when no local row matches the id; the labels then keep their layout defaults and
     * sharing falls back to generic text.
     */
    private Proposal proposal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_proposal_detail, container, false);

        client = new ProposalClient(this);
        context = getActivity().getBaseContext();

        progressBar = ( SmoothProgressBar ) rootView.findViewById(R.id.progressBar);

        final TextView lblTitle = ( TextView ) rootView.findViewById(R.id.lblTitle);
        final TextView lblDate = ( TextView ) rootView.findViewById(R.id.lblDate);
        final TextView lblAverage = ( TextView ) rootView.findViewById(R.id.lblAverage);
        final TextView lblViewers = ( TextView ) rootView.findViewById(R.id.lblViewers);
        final TextView lblAttacchs = ( TextView ) rootView.findViewById(R.id.lblAttacchs);
        final TextView lblDescription = ( TextView ) rootView.findViewById(R.id.lblDescription);

        final RatingBar ratingAverage = ( RatingBar ) rootView.findViewById(R.id.ratingAverage);
        final RatingBar ratingAction = ( RatingBar ) rootView.findViewById(R.id.ratingAction);

        Button btnComments = ( Button ) rootView.findViewById(R.id.btnComments);

        FloatingActionButton btnComment = ( FloatingActionButton ) rootView.findViewById(R.id.btnComment);

        LinearLayout blockAttachs = ( LinearLayout ) rootView.findViewById(R.id.blockAttachs);

        listComments = ( ListView ) rootView.findViewById(R.id.listComments);

        // The fragment must be given an arguments bundle; this value is reused by every request
        // and by the comments screen intent.
        proposalID = getArguments().getInt("proposal_id");

        proposal = Proposal.getByID(getActivity().getBaseContext(), proposalID);
        if( proposal != null ) {
            lblTitle.setText( proposal.title.toUpperCase() );
            lblAverage.setText( String.valueOf(proposal.average) );
            lblViewers.setText( String.valueOf(proposal.views) );
            lblDescription.setText( proposal.summary );
            lblAttacchs.setText( String.valueOf(proposal.attachs) );

            // The stars show the average truncated to whole stars; for example, 3.7 shows 3 stars
            // while the label shows 3.7.
            ratingAverage.setRating( (int)proposal.average );

        }

        // Requested on every view creation; the reply arrives in onGetCommentsSuccess, which
        // replaces the list adapter.
        client.getComments(proposalID, LIMIT);
        btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getBaseContext(), CommentsActivity.class);
                intent.putExtra("proposal_id", proposalID);
                startActivity(intent);
            }
        });

        // Both dialogs are built here, before any of the listeners below can show them; those
        // listeners still null-check the fields.
        makeCommentPopup();

        makeAttachsPopup(proposalID);

        blockAttachs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( filesDialog != null )
                    filesDialog.show();
            }
        });

        // Presets the user's own rating; a rating set from code arrives with fromUser false, so
        // the listener sends nothing for it.
        if( proposal != null )
            ratingAction.setRating( proposal.rate );
        // A step of 1 limits picks to whole stars, which are sent as an integer string; for
        // example, 4.0 becomes "4".
        ratingAction.setStepSize(1);
        ratingAction.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if( fromUser )
                    if( proposalID != -1 ) {
                        if( ConnectionUtils.hasInternet(getActivity().getBaseContext()) ) {
                            String stars = String.valueOf((int) rating);
                            client.rateProposal(proposalID, stars);
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            Snackbar.make(rootView, getString(R.string.msg_need_internet_to_rate), Snackbar.LENGTH_SHORT).show();
                        }
                    }
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on each open so that earlier text does not reappear in the dialog.
                if( commentDialog != null ) {
                    txtComment.setText("");
                    commentDialog.show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_proposal_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share text is built from the title when the proposal loaded, otherwise from a fixed
        // fallback; the item is still passed on to super, whose result is returned.
        if ( item.getItemId() == R.id.action_share) {
            String content;
            if( proposal != null )
                content = "#YoPropongo PROPUESTA: " + proposal.title;
            else
                content = "#YoPropongo #Participa";

            startActivity(Intent.createChooser(createShareIntent(content), getString(R.string.title_share)));
        }

        return super.onOptionsItemSelected(item);
    }

    private Intent createShareIntent(String content){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // With this flag, the chosen share target is cleared from the task when the task is reset,
        // for example when it is relaunched from the launcher.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        return shareIntent;
    }

    public void makeAttachsPopup(int proposalID) {
        // customView with false means the dialog adds no scroll wrapper, so the list scrolls on
        // its own; the comment popup passes true instead.
        filesDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.title_attachs)
                .customView(R.layout.popup_list, false)
                .positiveText(R.string.action_close)
                .build();

        // This local shadows the rootView field and refers to the dialog's custom view.
        View rootView = filesDialog.getCustomView();
        if( rootView != null) {
            // Attachment rows for this proposal; the cursor is handed to the adapter and not
            // closed here, because the list reads from it.
            Cursor attachs = Attachment.getAttachsByProposalID(getActivity().getBaseContext(), proposalID);

            ListView list = ( ListView ) rootView.findViewById(R.id.list);

            AttachAdapter adapter = new AttachAdapter(getActivity().getBaseContext(), attachs);
            list.setAdapter(adapter);
        }

    }

    public void makeCommentPopup() {
        commentDialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.popup_comment, true)
                .positiveText(R.string.action_send)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The connection is checked first, then a loaded id and non-empty text. On
                        // send, the progress bar stays visible until onCommentSuccess or
                        // onCommentFailed runs.
                        if ( ConnectionUtils.hasInternet(getActivity().getBaseContext()) ) {
                            String comment = txtComment.getText().toString();
                            boolean isSendable = (proposalID != -1 && isValidComment(comment));
                            if (isSendable) {
                                client.commentProposal(proposalID, comment);
                                progressBar.setVisibility(View.VISIBLE);
                            } else {
                                Snackbar.make(rootView, getString(R.string.msg_invalid_comment), Snackbar.LENGTH_SHORT).show();
                            }

                        } else {
                            Snackbar.make(rootView, getString(R.string.msg_need_internet_to_comment), Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();

        // This local also shadows the field. txtComment must be found here, because both the
        // comment button's listener and onPositive read it.
        View rootView = commentDialog.getCustomView();
        if(rootView != null) {
            txtComment = ( TextView ) rootView.findViewById(R.id.txtComment);
        }
    }

    public boolean isValidComment(String comment) {
        // Only empty text is rejected; a comment made only of spaces passes.
        return (comment.length() > 0);
    }


    @Override
    public void onCommentSuccess(String response, int status) {
        // Success only hides the bar; the inline comment list is not reloaded.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCommentFailed(String message, int status) {
        progressBar.setVisibility(View.GONE);
        Log.e(TAG, "REASON: " + message + ", STATUS: " + status);
        // Once the user has left the screen there is no activity to show the toast in.
        if (getActivity() != null) Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInternalServerError(int statusCode) {
        // The bar is hidden before the detach check, so it clears even when the snackbar is
        // skipped.
        progressBar.setVisibility(View.GONE);
        if (getActivity() == null) return;
        Snackbar.make(rootView, getString(R.string.error_internal_server_error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onGetCommentsSuccess(String response, int status) {
        Log.e(TAG, response);

        // Each successful reply builds a new adapter from the parsed comments, replacing whatever
        // the list showed before.
        ArrayList<Comment> comments = Comment.getCommentsAsArray(response);
        CommentAdapter adapter = new CommentAdapter(context, comments);
        listComments.setAdapter(adapter);
    }

    @Override
    public void onGetCommentsFailed(String message, int status) {
        // On failure the reply is only logged, and the list keeps its previous content.
        Log.e(TAG, "REASON: " + message + ", STATUS: " + status);
    }

    @Override
    public void onRateSuccess(String response, int status) {
        // Success only hides the bar; the average label and stars are not updated.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRateFailed(String message, int status) {
        progressBar.setVisibility(View.GONE);
        Log.e(TAG, "REASON: " + message + ", STATUS: " + status);
        if (getActivity() != null) Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

    }
}
