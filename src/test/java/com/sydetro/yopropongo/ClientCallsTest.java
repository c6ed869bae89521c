/*
 * Drives AuthClient, AccountClient and ProposalClient against the test backend and checks each
 * answer through the line its callback records. A Caller activity implements every callback
 * interface and appends "callback status body" strings to one list. next() waits until an unread
 * entry exists and then consumes entries in arrival order, so each test makes one call and reads
 * its answer before making the next. Tokens the backend mails are read back from its log by
 * mailedToken, and registered creates a fresh user whose token later calls can use. The last test
 * also shows that a GetRequest to a port with no listener fails with status 0 and a null error.
 */
package com.sydetro.yopropongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sydetro.yopropongo.models.User;
import com.sydetro.yopropongo.networking.GetRequest;
import com.sydetro.yopropongo.networking.callbacks.AccountCallbacks;
import com.sydetro.yopropongo.networking.callbacks.AuthCallbacks;
import com.sydetro.yopropongo.networking.callbacks.ProposalCallbacks;
import com.sydetro.yopropongo.networking.clients.AccountClient;
import com.sydetro.yopropongo.networking.clients.AuthClient;
import com.sydetro.yopropongo.networking.clients.ProposalClient;
import com.sydetro.yopropongo.networking.responses.TokenResponse;
import com.sydetro.yopropongo.utils.SessionManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 18 against the backend stand-in: the client calls that no screen makes, each reported to
 * its caller's callbacks with the stand-in's real answer; and the failure rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCallsTest {

    /**
     * A caller that hands in its own Activity, and a Fragment of it: each answer is recorded as
     * "callback status body".
     */
    public static class Caller extends FragmentActivity implements AuthCallbacks.register,
            AuthCallbacks.sendRegisterConfirmation, AuthCallbacks.sendRegisterConfirm, AuthCallbacks.resetPassword,
            AuthCallbacks.resetPasswordValidate, AuthCallbacks.resetPasswordConfirm, AuthCallbacks.partialInfo,
            AuthCallbacks.getCSRFToken, AccountCallbacks.cancelAccount, AccountCallbacks.changeEmail,
            AccountCallbacks.getProfile, ProposalCallbacks.getProposals {

        /**
         * Written by every callback and, in the last test, directly by an anonymous GetRequest. It
         * is never cleared, so read alone marks which entries have already been consumed.
         */
        final List<String> answers = new ArrayList<>();
        /**
         * Index of the next unread answer; it only grows, by one per next() call.
         */
        private int read = 0;

        /**
         * Waits through TestSupport.await until an entry beyond read exists, then returns it and
         * advances read. Answers are therefore taken strictly in arrival order, and a call that
         * never answers leaves the outcome to await.
         */
        String next() {
            TestSupport.await(() -> answers.size() > read);
            return answers.get(read++);
        }

        /**
         * For example, answer("reset", 200, "{}") appends "reset 200 {}"; the tests match on that
         * prefix.
         */
        private void answer(String callback, int status, String body) {
            answers.add(callback + " " + status + " " + body);
        }

        /**
         * Register success carries no status, so 201 is written here by hand. The token after
         * "register 201 " is what registered() hands back.
         */
        public void onRegisterSuccess(TokenResponse r) { answer("register", 201, r.token); }
        public void onRegisterFailed(String e, int s) { answer("registerFailed", s, e); }
        public void onSendRegisterConfirmationSuccess(String r, int s) { answer("sendConfirmation", s, r); }
        public void onSendRegisterConfirmationFailed(String e, int s) { answer("sendConfirmationFailed", s, e); }
        public void onSendRegisterConfirmSuccess(String r, int s) { answer("confirm", s, r); }
        public void onSendRegisterConfirmFailed(String e, int s) { answer("confirmFailed", s, e); }
        public void onResetPasswordSuccess(String r, int s) { answer("reset", s, r); }
        public void onResetPasswordFailed(String e, int s) { answer("resetFailed", s, e); }
        public void onResetPasswordValidateSuccess(String r, int s) { answer("validate", s, r); }
        public void onResetPasswordValidateFailed(String e, int s) { answer("validateFailed", s, e); }
        public void onResetPasswordConfirmSuccess(String r, int s) { answer("resetConfirm", s, r); }
        public void onResetPasswordConfirmFailed(String e, int s) { answer("resetConfirmFailed", s, e); }
        public void onPartialInfoSuccess(String r, int s) { answer("partialInfo", s, r); }
        public void onPartialInfoFailed(String e, int s) { answer("partialInfoFailed", s, e); }
        public void onGetCSRFTokenSuccess(String r, int s) { answer("csrf", s, r); }
        public void onGetCSRFTokenFailed(String e, int s) { answer("csrfFailed", s, e); }
        public void onCancelAccountSuccess(String r, int s) { answer("cancel", s, r); }
        public void onCancelAccountFailed(String e, int s) { answer("cancelFailed", s, e); }
        public void onChangeEmailSuccess(String r, int s) { answer("changeEmail", s, r); }
        public void onChangeEmailFailed(String e, int s) { answer("changeEmailFailed", s, e); }
        /**
         * Profile success also has no status, so a fixed 200 and the username make a line the
         * account test can compare whole.
         */
        public void onGetProfileSuccess(User u) { answer("profile", 200, u.username); }
        public void onGetProfileFailed(String e, int s) { answer("profileFailed", s, e); }
        public void onGetProposalsSuccess(String r, int s) { answer("proposals", s, r); }
        public void onGetProposalsFailed(String e, int s) { answer("proposalsFailed", s, e); }
    }

    /**
     * Caller in Fragment form: ProposalClient given this fragment reports through it, and both
     * callbacks forward to the hosting Caller so the answer lands in the same list. It must be
     * attached to a Caller before the call, or getActivity() is null; a host of another type makes
     * the cast fail.
     */
    public static class ProposalsCaller extends Fragment implements ProposalCallbacks.getProposals {
        public void onGetProposalsSuccess(String r, int s) { ((Caller) getActivity()).answer("proposals", s, r); }
        public void onGetProposalsFailed(String e, int s) { ((Caller) getActivity()).answer("proposalsFailed", s, e); }
    }

    /**
     * The last token of that kind that the stand-in's log shows as mailed to the address.
     */
    private static String mailedToken(String email, String kind) throws Exception {
        // Stays null when no log line matches. Later matches overwrite earlier ones, so the most
        // recently mailed token wins.
        String token = null;
        for (String line : TestSupport.backendLog()) {
            String prefix = "EMAIL to " + email + ": " + kind + " token ";
            if (line.startsWith(prefix)) token = line.substring(prefix.length());
        }
        return token;
    }

    /**
     * Registers a new user with a fixed password, waits for the answer and returns the token that
     * follows "register 201 ". The whole answer is the assertion message, so a failure shows what
     * actually came back.
     */
    private static String registered(Caller caller, String username) {
        User user = new User();
        user.username = username;
        user.email = username + "@example.org";
        user.first_name = "Eva";
        user.last_name = "Mamani";
        new AuthClient(caller).register(user, "clave123", null);
        String answer = caller.next();
        assertTrue(answer, answer.startsWith("register 201 "));
        return answer.substring("register 201 ".length());
    }

    @Test
    public void authCallsReportTheBackendsAnswers() throws Exception {
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        AuthClient auth = new AuthClient(caller);
        // nanoTime gives each run a fresh username and email, so registering does not clash with
        // users left by earlier runs on the same backend.
        String username = "c" + System.nanoTime();
        String email = username + "@example.org";
        registered(caller, username);

        auth.getCSRFToken();
        assertTrue(caller.next().startsWith("csrf 200 {\"csrf_token\":"));
        auth.partialInfo(email);
        assertTrue(caller.next().matches("partialInfo 200 .*\"first_name\":\"Eva\".*"));
        // An address that was never registered must come back through the failure callback, with
        // 404 and a JSON body holding detail.
        auth.partialInfo("nadie@example.org");
        assertTrue(caller.next().matches("partialInfoFailed 404 \\{\"detail\":.*"));

        auth.sendConfirmation(email);
        assertTrue(caller.next().startsWith("sendConfirmation 200 "));
        // A made-up confirmation token fails with 400 before the real mailed token is tried and
        // accepted.
        auth.sendRegisterConfirm("malo");
        assertTrue(caller.next().startsWith("confirmFailed 400 "));
        auth.sendRegisterConfirm(mailedToken(email, "registration confirmation"));
        assertTrue(caller.next().startsWith("confirm 200 "));

        auth.resetPassword(username);
        assertTrue(caller.next().startsWith("reset 200 "));
        // The same reset token is validated, then used to set a new password, then altered by one
        // character; the altered token must fail with 400.
        String token = mailedToken(email, "password reset");
        auth.resetPasswordValidate(token);
        assertTrue(caller.next().startsWith("validate 200 "));
        auth.resetPasswordConfirm(token, "otra123");
        assertTrue(caller.next().startsWith("resetConfirm 200 "));
        auth.resetPasswordValidate(token + "x");
        assertTrue(caller.next().startsWith("validateFailed 400 "));
        // Signing in with the new password proves the reset took effect, and sentInClear must
        // report false for the reset-confirm path.
        TestSupport.signIn(username, "otra123");
        assertFalse(TestSupport.sentInClear("/api/auth/password/reset/confirm/"));
    }

    @Test
    public void accountCallsNeedTheSessionsTokenAndCancelEndsTheAccount() throws Exception {
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        AccountClient account = new AccountClient(caller);
        // Called before any session exists, so the request goes without a token and the backend
        // answers 401 with a detail body.
        account.changeEmail("sin@example.org");
        String unauthorized = caller.next();
        assertTrue(unauthorized, unauthorized.matches("changeEmailFailed 401 \\{\"detail\":.*"));

        String username = "a" + System.nanoTime();
        // Stores the new user's token as the session. The 401 before and the 200 after show that
        // AccountClient reads the session on each call, not once at construction.
        new SessionManager(caller).createSession(registered(caller, username));
        account.changeEmail(username + "@otro.example.org");
        assertTrue(caller.next().startsWith("changeEmail 200 "));
        account.getProfile();
        assertEquals("profile 200 " + username, caller.next());
        account.cancelAccount();
        assertTrue(caller.next().startsWith("cancel 200 "));
        // After cancel the same session token no longer works, so getProfile now fails with 401.
        account.getProfile();
        assertTrue(caller.next().startsWith("profileFailed 401 "));
        assertFalse(TestSupport.sentInClear("/api/account/cancel/"));
        assertFalse(TestSupport.sentInClear("/api/account/change/email/"));
    }

    @Test
    public void getProposalsReportsAPageAndNoAnswerFailsWithNoBody() throws Exception {
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        ProposalsCaller fragment = new ProposalsCaller();
        // commitNow attaches the fragment at once, so getActivity() in its callbacks already
        // returns the Caller when the answer arrives.
        caller.getSupportFragmentManager().beginTransaction().add(fragment, "proposals").commitNow();
        new ProposalClient(fragment).getProposals();
        String answer = caller.next();
        assertTrue(answer.startsWith("proposals 200 "));
        // The body after the prefix is a JSON array; this page holds two proposals.
        assertEquals(2, new JSONArray(answer.substring("proposals 200 ".length())).length());
        // The same call made with the activity as caller also succeeds, so ProposalClient accepts
        // either kind of caller.
        new ProposalClient(caller).getProposals();
        assertTrue(caller.next().startsWith("proposals 200 "));

        // Nothing listens on that port.
        new GetRequest("http://localhost:9/") {
            @Override
            public void onSucess(String result, int statusCode) {
                caller.answers.add("success");
            }

            @Override
            public void onFailed(String error, int statusCode) {
                caller.answers.add("failed " + statusCode + " " + error);
            }
        }.execute();
        // A refused connection reaches onFailed with status 0 and a null error, which string
        // concatenation renders as "null".
        assertEquals("failed 0 null", caller.next());
    }
}
