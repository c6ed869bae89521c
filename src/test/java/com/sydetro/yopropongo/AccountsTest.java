/*
 * Robolectric tests that drive the account screens (sign-in, sign-out, registration, forgotten
 * password, profile editing and password change) by typing into fields and clicking buttons. They
 * check field errors, the messages TestSupport.snackbar returns, and the state of SessionManager.
 * Server answers arrive asynchronously, so TestSupport.await polls a condition until it holds.
 * Tests read the fixed "vecino" account but never change it.
 */
package com.sydetro.yopropongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sydetro.yopropongo.ui.ChangePasswordActivity;
import com.sydetro.yopropongo.ui.EditProfileActivity;
import com.sydetro.yopropongo.ui.ForgotPasswordActivity;
import com.sydetro.yopropongo.ui.LoginActivity;
import com.sydetro.yopropongo.ui.MainActivity;
import com.sydetro.yopropongo.ui.RegisterActivity;
import com.sydetro.yopropongo.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 13 to 17 against the backend stand-in: sign in and out, register, forgot password, edit
 * profile and change password. Users whose account a test changes are registered by that test.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The SessionManager reads the same application-wide stored session that the activities write,
     * so the asserts see what the screens did.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SessionManager session = new SessionManager(context);

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * getError is null while no error is set, which lets callers poll for an error to appear.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Registers a user through the sign-in's registration, whose token starts the session.
     */
    private String register() {
        String username = "u" + System.nanoTime();
        // Registration is opened from the sign-in's own button, so RegisterActivity starts with
        // the intent the sign-in actually sent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
        type(register, R.id.txtUsername, username);
        type(register, R.id.txtEmail, username + "@example.org");
        type(register, R.id.txtFirstName, "Rosa");
        type(register, R.id.txtLastName, "Quispe");
        type(register, R.id.txtPassword, "clave123");
        register.findViewById(R.id.btnRegister).performClick();
        // The request is asynchronous; the screen finishes only after the server accepts the new
        // user.
        TestSupport.await(register::isFinishing);

        ShadowActivity result = shadowOf(register);
        // Robolectric does not pass results between activities, so the register screen's result
        // code and intent are handed to the sign-in by hand. The sign-in then starts the session
        // and finishes.
        shadowOf(login).receiveResult(started, result.getResultCode(), result.getResultIntent());
        TestSupport.await(login::isFinishing);
        return username;
    }

    @Test
    public void signInRefusesAWrongPasswordTakesTheRightOneAndSignsOut() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnSignIn).performClick();
        // An empty submit is stopped at the field with the required-field error.
        assertEquals(context.getString(R.string.error_field_required), error(login, R.id.txtEmailOrUsername));

        type(login, R.id.txtEmailOrUsername, "vecino@example.org");
        type(login, R.id.txtPassword, "mala");
        login.findViewById(R.id.btnSignIn).performClick();
        // A wrong password gives the error_login message and leaves no session.
        assertEquals(context.getString(R.string.error_login), TestSupport.snackbar(login));
        assertFalse(session.isLoggedIn());

        TestSupport.signIn("vecino@example.org", "vecino123");
        assertEquals("vecino", session.getUser().username);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sign-out from the main menu must clear both the logged-in flag and the stored user.
        shadowOf(main).clickMenuItem(R.id.action_sign_out);
        assertFalse(session.isLoggedIn());
        assertNull(session.getUser());
    }

    @Test
    public void registerMarksATakenUsernameAndStartsTheSessionOfANewUser() {
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        final EditText username = (EditText) register.findViewById(R.id.txtUsername);
        username.setText("vecino");
        // The listener is called directly with hasFocus false, as when the user leaves the field;
        // this starts the availability check.
        username.getOnFocusChangeListener().onFocusChange(username, false);
        // The check answers asynchronously, so the error is awaited before it is compared.
        TestSupport.await(() -> username.getError() != null);
        assertEquals("Username is already in use", username.getError());

        type(register, R.id.txtEmail, "otro@example.org");
        type(register, R.id.txtFirstName, "Otro");
        type(register, R.id.txtLastName, "Vecino");
        type(register, R.id.txtPassword, "clave123");
        register.findViewById(R.id.btnRegister).performClick();
        // The form still holds the taken username, so registration fails with error_register.
        assertEquals(context.getString(R.string.error_register), TestSupport.snackbar(register));

        // A fresh user, by contrast, registers and becomes the session's user with the names typed
        // in register().
        String created = register();
        assertEquals(created, session.getUser().username);
        assertEquals("Rosa", session.getUser().first_name);
    }

    @Test
    public void forgotPasswordTellsAKnownUserFromAnUnknownOne() {
        // A known username gets the sent-email message; an unknown address gets
        // error_invalid_email_or_username.
        ForgotPasswordActivity known = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(known, R.id.txtEmailOrUsername, "vecino");
        known.findViewById(R.id.btnSend).performClick();
        assertEquals(context.getString(R.string.success_email_sent), TestSupport.snackbar(known));

        ForgotPasswordActivity unknown = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(unknown, R.id.txtEmailOrUsername, "nadie@example.org");
        unknown.findViewById(R.id.btnSend).performClick();
        assertEquals(context.getString(R.string.error_invalid_email_or_username), TestSupport.snackbar(unknown));
    }

    @Test
    public void editProfileSavesNamesAndAnAvatarAndMarksATakenEmail() {
        // A new user is registered first, because this test changes its profile.
        register();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        type(edit, R.id.txtFirstName, "Rosario");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(context.getString(R.string.success_update_profile), TestSupport.snackbar(edit));
        assertEquals("Rosario", session.getUser().first_name);

        // The avatar comes from the gallery through the crop, as a bitmap.
        edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.showDialogPhoto();
        ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the photo dialog's list starts the picker. performItemClick needs a row
        // view, so one is built from the dialog's adapter.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        // The picked image's uri is returned, which makes the activity start the crop step next.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The crop result carries the cropped bitmap under "data".
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        edit.findViewById(R.id.btnSave).performClick();
        // Called only to wait for the save's answer; the message text is not checked.
        TestSupport.snackbar(edit);
        // After the upload, the stored avatar is a server path containing "/media/".
        assertTrue(session.getUser().avatar.contains("/media/"));

        final EditProfileActivity taken = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // This email already belongs to another account, so the server's refusal shows up as an
        // error on the email field.
        type(taken, R.id.txtEmail, "concejal@example.org");
        taken.findViewById(R.id.btnSave).performClick();
        TestSupport.await(() -> error(taken, R.id.txtEmail) != null);
    }

    @Test
    public void changePasswordNeedsTheCurrentOneAndTakesTheNewOne() throws Exception {
        String username = register();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.txtCurrentPassword, "mala");
        type(change, R.id.txtPassword1, "nueva123");
        type(change, R.id.txtPassword2, "nueva123");
        change.findViewById(R.id.btnSave).performClick();
        // A wrong current password is refused with error_change_password, even though both new
        // fields match.
        assertEquals(context.getString(R.string.error_change_password), TestSupport.snackbar(change));

        // The second attempt uses a fresh screen with the right current password.
        change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.txtCurrentPassword, "clave123");
        type(change, R.id.txtPassword1, "nueva123");
        type(change, R.id.txtPassword2, "nueva123");
        change.findViewById(R.id.btnSave).performClick();
        assertEquals(context.getString(R.string.success_change_password), TestSupport.snackbar(change));

        // Signing out and back in with the new password proves the change reached the server.
        session.logoutUser();
        TestSupport.signIn(username, "nueva123");
        assertEquals(username, session.getUser().username);
        for (String path : new String[]{"/api/auth/register/", "/api/auth/login/", "/api/account/profile/",
                "/api/account/change/password/"}) {
            // The path is the assertion message, so a failure names which account request went out
            // unencrypted.
            assertFalse(path, TestSupport.sentInClear(path));
        }
    }
}
