/*
 * Walks a proposal from the citizen's form to the councilman's inbox and then into the local
 * store. Signed out, the new-proposal menu item opens LoginActivity instead of the form. After
 * sign-in and sync, the form fills its commissions, takes an attachment, refuses an empty title
 * and an offline send, and then sends two titles made unique with nanoTime. The councilman opens
 * each one from the inbox and decides it in InboxDetailActivity, and a final sync shows only the
 * accepted one stored locally.
 */
package com.sydetro.yopropongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.sydetro.yopropongo.dataset.Contract;
import com.sydetro.yopropongo.ui.InboxDetailActivity;
import com.sydetro.yopropongo.ui.MainActivity;
import com.sydetro.yopropongo.ui.fragments.InboxFragment;
import com.sydetro.yopropongo.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/**
 * Jobs 11 and 12 against the backend stand-in: a citizen sends proposals to a councilman, who
 * accepts one from his inbox and rejects the other.
 */
@RunWith(RobolectricTestRunner.class)
public class NewProposalInboxTest {

    /**
     * One application context throughout, so the session, the connectivity shadow and the content
     * resolver are shared by every step.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static TextView view(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Fills title and summary on the current form and taps send; the caller checks what follows.
     */
    private static void send(MainActivity main, String title, String summary) {
        view(main, R.id.txtProposalTitle).setText(title);
        view(main, R.id.txtProposalSummary).setText(summary);
        main.findViewById(R.id.btnSendProposal).performClick();
    }

    /**
     * Queries the proposals table by exact title and is true when at least one row matches.
     */
    private boolean storedProposal(String title) {
        Cursor cursor = context.getContentResolver().query(Contract.ProposalEntry.CONTENT_URI, null,
                "title = ?", new String[]{title}, null);
        boolean stored = cursor.getCount() > 0;
        cursor.close();
        return stored;
    }

    /**
     * Taps the button on the suggestion's detail, and either waits for the screen to close or
     * leaves it before the answer comes.
     */
    private static void decide(Intent suggest, int button, boolean leave) {
        // setup() brings the detail screen up to resumed with the intent taken from the inbox
        // click.
        ActivityController<InboxDetailActivity> controller = Robolectric.buildActivity(InboxDetailActivity.class, suggest).setup();
        Activity detail = controller.get();
        assertEquals("PROPUESTA CIUDADANA", view(detail, R.id.headerTitle).getText());
        assertEquals("Juan Pérez", view(detail, R.id.lblName).getText());
        detail.findViewById(button).performClick();
        // Leaving tears the screen down while its request is still pending; afterPendingRequests
        // then lets the answer arrive with no screen to receive it.
        if (leave) {
            controller.pause().stop().destroy();
            TestSupport.afterPendingRequests();
        } else {
            TestSupport.await(detail::isFinishing);
        }
    }

    @Test
    public void aSentProposalReachesTheInboxWhereItIsAcceptedOrRejected() throws Exception {
        String accepted = "Bancas en la plaza " + System.nanoTime();
        String rejected = "Fuente en la plaza " + System.nanoTime();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_new_proposal);
        // Signed out, the menu item starts LoginActivity instead of showing the form.
        assertEquals(".ui.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());

        TestSupport.signIn("vecino", "vecino123");
        TestSupport.sync(context);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_new_proposal);
        final MainActivity form = main;
        // The commissions field fills after the screen appears, so the test waits for text before
        // checking it.
        TestSupport.await(() -> view(form, R.id.txtComissions) != null && view(form, R.id.txtComissions).length() > 0);
        // The expected text ends in ", " after the last commission, so the joined list keeps its
        // trailing separator.
        assertEquals("Comisión de Desarrollo Humano, Comisión de Infraestructura y Obras Públicas, ",
                view(main, R.id.txtComissions).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_attachment);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Answers the chooser with a file URI, after which the attachment count reads "1".
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/tmp/plano.pdf"))));
        assertEquals("1", view(main, R.id.attach_count).getText().toString());

        // An empty title is refused, and focus moves to the title field.
        send(main, "", "Sin título");
        assertTrue(main.findViewById(R.id.txtProposalTitle).isFocused());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline attempt.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(main, accepted, "Sin red");
        assertEquals(context.getString(R.string.msg_without_connection), TestSupport.snackbar(main));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_new_proposal);
        final MainActivity online = main;
        TestSupport.await(() -> online.findViewById(R.id.btnSendProposal) != null);
        send(main, accepted, "Cuatro bancas de madera.");
        assertEquals(context.getString(R.string.msg_proposal_created), TestSupport.snackbar(main));
        // A successful send clears the title field; the second send's completion is detected the
        // same way below.
        assertEquals("", view(main, R.id.txtProposalTitle).getText().toString());
        send(main, rejected, "Una fuente de agua.");
        final MainActivity sent = main;
        TestSupport.await(() -> view(sent, R.id.txtProposalTitle).length() == 0);

        // Switches to the councilman's account, whose menu leads to the inbox.
        new SessionManager(context).logoutUser();
        TestSupport.signIn("concejal", "concejal123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_inbox);
        final MainActivity inbox = main;
        TestSupport.await(() -> inbox.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InboxFragment);
        // Waits until the title sent last is listed, so both sent proposals can be looked up by
        // their row positions.
        TestSupport.await(() -> TestSupport.rows((ListView) inbox.findViewById(R.id.listView), R.id.lblTitle).contains(rejected));
        ListView list = (ListView) main.findViewById(R.id.listView);
        List<String> titles = TestSupport.rows(list, R.id.lblTitle);

        // getView builds the row at that position, and its click starts InboxDetailActivity, read
        // back from the application's started activities.
        list.getAdapter().getView(titles.indexOf(accepted), null, list).performClick();
        decide(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), R.id.enableProposal, false);
        list.getAdapter().getView(titles.indexOf(rejected), null, list).performClick();
        decide(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), R.id.disableProposal, true);

        // Only this sync brings the decisions into the local store: the accepted title is stored,
        // the rejected one is not.
        TestSupport.sync(context);
        assertTrue(storedProposal(accepted));
        assertFalse(storedProposal(rejected));
    }
}
