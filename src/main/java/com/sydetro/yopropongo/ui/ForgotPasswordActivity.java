/*
 * Sends a password reset request for the email or username typed by the user. It first checks that
 * the field is not blank and that there is an internet connection. AuthClient reports the outcome
 * through the resetPassword callbacks, and each outcome is shown as a snackbar.
 */
package com.sydetro.yopropongo.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.networking.callbacks.AuthCallbacks;
import com.sydetro.yopropongo.networking.clients.AuthClient;
import com.sydetro.yopropongo.ui.views.SuperToolbar;
import com.sydetro.yopropongo.utils.ConnectionUtils;

public class ForgotPasswordActivity extends AppCompatActivity implements AuthCallbacks.resetPassword {
    /**
     * Log tag used when a reset failure comes with a reason.
     */
    private String TAG = ForgotPasswordActivity.class.getSimpleName();
    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        SuperToolbar toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_forgot_password);
        toolbar.setItemColor(Color.BLACK);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        container = (LinearLayout) findViewById(R.id.container);

        // The client is given this activity, which implements the reset callbacks it reports to.
        final AuthClient client = new AuthClient(this);

        final EditText txtEmailOrUsername = (EditText) findViewById(R.id.txtEmailOrUsername);

        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailOrUsername = txtEmailOrUsername.getText().toString();

                // Whitespace-only input counts as empty, but the value sent is the untrimmed text.
                if ( ! emailOrUsername.trim().equals("") ) {
                    // Without a connection no request is made and a no-connection message is shown
                    // instead.
                    if (ConnectionUtils.hasInternet(getBaseContext())) {
                        client.resetPassword(emailOrUsername);
                    } else {
                        Snackbar.make(container, R.string.msg_without_connection, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    // Focus moves back to the empty field so the user can type at once.
                    Snackbar.make(container, R.string.error_field_required, Snackbar.LENGTH_SHORT).show();
                    txtEmailOrUsername.requestFocus();
                }
            }
        });
    }


    @Override
    public void onResetPasswordSuccess(String result, int statusCode) {
        // The returned result and status code are not read; any success shows the email-sent
        // message.
        Snackbar.make(container, R.string.success_email_sent, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onResetPasswordFailed(String reason, int statusCode) {
        // A failure with a reason is logged and shown as an invalid email or username. A failure
        // with no reason gets the generic cannot-reset message.
        if ( reason != null ) {
            Log.e(TAG, reason);
            Snackbar.make(container, R.string.error_invalid_email_or_username, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(container, R.string.msg_cannot_reset_pass, Snackbar.LENGTH_SHORT).show();
        }
    }
}
