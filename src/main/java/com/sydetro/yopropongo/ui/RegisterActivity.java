package com.sydetro.yopropongo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.User;
import com.sydetro.yopropongo.networking.callbacks.AuthCallbacks;
import com.sydetro.yopropongo.networking.clients.AuthClient;
import com.sydetro.yopropongo.networking.responses.TokenResponse;
import com.sydetro.yopropongo.ui.views.SuperToolbar;
import com.sydetro.yopropongo.utils.ConnectionUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Creates an account. The username and the email are checked when their field is left, and a
 * taken one is marked. The new account's token goes back to LoginActivity, which starts the
 * session with it.
 */
public class RegisterActivity extends AppCompatActivity implements AuthCallbacks.register,
        AuthCallbacks.checkUsername, AuthCallbacks.checkEmail {

    private LinearLayout container;
    private SmoothProgressBar progressBar;
    private EditText txtUsername, txtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        SuperToolbar toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_register);
        toolbar.setItemColor(getResources().getColor(R.color.toolbar_icons));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        container = (LinearLayout) findViewById(R.id.container);
        progressBar = (SmoothProgressBar) findViewById(R.id.progressBar);
        final AuthClient client = new AuthClient(this);

        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        final EditText txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        final EditText txtLastName = (EditText) findViewById(R.id.txtLastName);
        final EditText txtPassword = (EditText) findViewById(R.id.txtPassword);

        View.OnFocusChangeListener check = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String value = ((EditText) v).getText().toString();
                if (!hasFocus && value.length() > 0 && ConnectionUtils.hasInternet(getBaseContext())) {
                    if (v == txtUsername) client.checkUsername(value);
                    else client.checkEmail(value);
                }
            }
        };
        txtUsername.setOnFocusChangeListener(check);
        txtEmail.setOnFocusChangeListener(check);

        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first empty field gets the error and the focus, and nothing is sent.
                for (EditText field : new EditText[]{txtUsername, txtEmail, txtFirstName, txtLastName, txtPassword}) {
                    if (field.getText().toString().trim().length() == 0) {
                        field.setError(getString(R.string.error_field_required));
                        field.requestFocus();
                        return;
                    }
                }
                if (ConnectionUtils.hasInternet(getBaseContext())) {
                    User user = new User();
                    user.username = txtUsername.getText().toString();
                    user.email = txtEmail.getText().toString();
                    user.first_name = txtFirstName.getText().toString();
                    user.last_name = txtLastName.getText().toString();
                    progressBar.setVisibility(View.VISIBLE);
                    client.register(user, txtPassword.getText().toString(), null);
                } else {
                    Snackbar.make(container, R.string.msg_without_connection, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRegisterSuccess(TokenResponse userInfo) {
        setResult(RESULT_OK, new Intent().putExtra("token", userInfo.token));
        finish();
    }

    @Override
    public void onRegisterFailed(String reason, int statusCode) {
        progressBar.setVisibility(View.GONE);
        Snackbar.make(container, R.string.error_register, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onCheckUsernameSuccess(boolean available) {
        txtUsername.setError(null);
    }

    @Override
    public void onCheckUsernameFailed(String reason, boolean available) {
        txtUsername.setError(reason);
    }

    @Override
    public void onCheckEmailSuccess(boolean available) {
        txtEmail.setError(null);
    }

    @Override
    public void onCheckEmailFailed(String reason, boolean available) {
        txtEmail.setError(reason);
    }
}
