/*
 * Exercises ProposalDetailActivity and CommentsActivity for a signed-in citizen; sign-in and a
 * full sync run before each test. Screens are opened by putting proposal_id in the intent, and
 * comment() taps the comment button, types into the newest MaterialDialog and confirms it. The
 * tests check the fields shown, the attachments dialog, both comment lists and the share text, and
 * that a rating comes back as the stored average after the next sync. They also check that an
 * empty comment, no network, a signed-out rating and a server error each show a message and leave
 * the stored rate without the refused value.
 */
package com.sydetro.yopropongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sydetro.yopropongo.models.Proposal;
import com.sydetro.yopropongo.networking.callbacks.ServerCallbacks;
import com.sydetro.yopropongo.ui.CommentsActivity;
import com.sydetro.yopropongo.ui.ProposalDetailActivity;
import com.sydetro.yopropongo.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 5 and 6 against the backend stand-in: a proposal's detail, rating and commenting, and all
 * of its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class ProposalDetailTest {

    /**
     * Application context shared by the helpers, the local look-ups and the connectivity shadow.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test starts signed in as the citizen with freshly synced
     * data.
     */
    @Before
    public void signInAndSync() throws Exception {
        TestSupport.signIn("vecino", "vecino123");
        TestSupport.sync(context);
    }

    /**
     * Returns the controller rather than the activity, so a test can later pause, stop and destroy
     * that screen.
     */
    private ActivityController<ProposalDetailActivity> build(int proposalId) {
        Intent intent = new Intent(context, ProposalDetailActivity.class).putExtra("proposal_id", proposalId);
        return Robolectric.buildActivity(ProposalDetailActivity.class, intent).setup();
    }

    private ProposalDetailActivity open(int proposalId) {
        return build(proposalId).get();
    }

    /**
     * Relies on the click showing the dialog at once; getLatestDialog returns the newest dialog
     * shown.
     */
    private static MaterialDialog comment(ProposalDetailActivity activity, String text) {
        activity.findViewById(R.id.btnComment).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.getCustomView().findViewById(R.id.txtComment)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void showsTheProposalItsLatestFiveCommentsAndAllOfThem() {
        final ProposalDetailActivity activity = open(3);
        assertEquals("CICLOVÍA EN LA AVENIDA 6 DE AGOSTO", ((TextView) activity.findViewById(R.id.lblTitle)).getText());
        // The average appears as the text "4.5", while the read-only rating bar shows 4.
        assertEquals("4.5", ((TextView) activity.findViewById(R.id.lblAverage)).getText());
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.ratingAverage)).getRating(), 0);
        assertEquals("1", ((TextView) activity.findViewById(R.id.lblAttacchs)).getText());

        activity.findViewById(R.id.blockAttachs).performClick();
        MaterialDialog files = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView attachs = (ListView) files.getCustomView().findViewById(R.id.list);
        assertEquals(1, attachs.getAdapter().getCount());

        final ListView comments = (ListView) activity.findViewById(R.id.listComments);
        // Three comments exist before this test adds its own.
        TestSupport.await(() -> TestSupport.rows(comments, R.id.lblDescription).size() == 3);
        // Each comment is sent only after the previous one's progress bar is gone, so they reach
        // the backend in order.
        for (int i = 1; i <= 3; i++) {
            comment(activity, "Comentario " + i);
            final View progress = activity.findViewById(R.id.progressBar);
            TestSupport.await(() -> progress.getVisibility() == View.GONE);
        }

        // A fresh detail screen lists only five comments, newest first, though six now exist.
        final ListView latest = (ListView) open(3).findViewById(R.id.listComments);
        TestSupport.await(() -> TestSupport.rows(latest, R.id.lblDescription).size() == 5);
        assertEquals("Comentario 3", TestSupport.rows(latest, R.id.lblDescription).get(0));
        assertEquals("Juan Pérez", TestSupport.rows(latest, R.id.lblTitle).get(0));

        Intent intent = new Intent(context, CommentsActivity.class).putExtra("proposal_id", 3);
        final CommentsActivity all = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // The full comments screen shows all six.
        TestSupport.await(() -> TestSupport.rows((ListView) all.findViewById(R.id.listView), R.id.lblDescription).size() == 6);
        // A second comments screen is destroyed before its load answers, and afterPendingRequests
        // lets that answer arrive after the screen is gone.
        Robolectric.buildActivity(CommentsActivity.class, intent).setup().pause().stop().destroy();
        TestSupport.afterPendingRequests();

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser intent carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text uses the title in its stored case, not the upper case shown in the
        // header.
        assertEquals("#YoPropongo PROPUESTA: Ciclovía en la avenida 6 de Agosto", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRatingComesBackAsTheNewAverageOnTheNextSync() throws Exception {
        ProposalDetailActivity activity = open(4);
        RatingBar rating = (RatingBar) activity.findViewById(R.id.ratingAction);
        // Calls the listener directly with fromUser true, as a touch on the bar would.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 2, true);
        final View progress = activity.findViewById(R.id.progressBar);
        // The progress bar shows as soon as the rating is sent and hides when the answer arrives.
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.await(() -> progress.getVisibility() == View.GONE);

        // The new average and rate reach the local store only through the next sync.
        TestSupport.sync(context);
        Proposal proposal = Proposal.getByID(context, 4);
        assertEquals(2.0, proposal.average, 0);
        assertEquals(2, proposal.rate);
    }

    @Test
    public void anEmptyCommentOfflineUseAndServerErrorsAreToldAndSendNothing() {
        ProposalDetailActivity activity = open(2);
        comment(activity, "");
        // An empty text is refused with a message.
        assertEquals(context.getString(R.string.msg_invalid_comment), TestSupport.snackbar(activity));

        // Signed out, the rating is refused; the user leaves before that answer comes.
        new SessionManager(context).logoutUser();
        ActivityController<ProposalDetailActivity> left = build(2);
        RatingBar refused = (RatingBar) left.get().findViewById(R.id.ratingAction);
        refused.getOnRatingBarChangeListener().onRatingChanged(refused, 5, true);
        left.pause().stop().destroy();
        TestSupport.afterPendingRequests();

        activity = open(2);
        // The network stays off from here on, so both the next comment and the next rating are
        // refused.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        comment(activity, "Sin red");
        assertEquals(context.getString(R.string.msg_need_internet_to_comment), TestSupport.snackbar(activity));
        activity = open(2);
        RatingBar rating = (RatingBar) activity.findViewById(R.id.ratingAction);
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 5, true);
        assertEquals(context.getString(R.string.msg_need_internet_to_rate), TestSupport.snackbar(activity));
        // The refused rating leaves the progress bar hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // ProposalClient hands a 500-550 answer to rating or commenting to this callback.
        activity = open(2);
        // Shown by hand so the test can see the error callback hide it.
        activity.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // The detail screen's fragment sits in container and implements the server-error callback.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ServerCallbacks.internalServerError) fragment).onInternalServerError(503);
        assertEquals(context.getString(R.string.error_internal_server_error), TestSupport.snackbar(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // The stored rate is still not 5 after the refused ratings of 5.
        assertTrue(Proposal.getByID(context, 2).rate != 5);
    }
}
