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
import com.sydetro.yopropongo.networking.callbacks.AccountCallbacks;
import com.sydetro.yopropongo.networking.callbacks.AuthCallbacks;
import com.sydetro.yopropongo.networking.clients.AccountClient;
import com.sydetro.yopropongo.networking.clients.AuthClient;
import com.sydetro.yopropongo.ui.views.SuperToolbar;
import com.sydetro.yopropongo.utils.ConnectionUtils;
import com.sydetro.yopropongo.utils.SessionManager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Signs in with an email or username and a password: the token starts the session, then the
 * profile is stored as its user. It also opens the password reset and the registration, whose
 * token takes the same path.
 */
public class LoginActivity extends AppCompatActivity implements AuthCallbacks.getAuthToken, AccountCallbacks.getProfile {

    static final int REQUEST_REGISTER = 1;

    private LinearLayout container;
    private SmoothProgressBar progressBar;
    private SessionManager session;
    private AccountClient accountClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        SuperToolbar toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_login);
        toolbar.setItemColor(getResources().getColor(R.color.toolbar_icons));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        container = (LinearLayout) findViewById(R.id.container);
        progressBar = (SmoothProgressBar) findViewById(R.id.progressBar);
        session = new SessionManager(this);
        accountClient = new AccountClient(this);
        final AuthClient authClient = new AuthClient(this);

        final EditText txtEmailOrUsername = (EditText) findViewById(R.id.txtEmailOrUsername);
        final EditText txtPassword = (EditText) findViewById(R.id.txtPassword);

        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailOrUsername = txtEmailOrUsername.getText().toString();
                String password = txtPassword.getText().toString();
                if (emailOrUsername.trim().length() == 0) {
                    txtEmailOrUsername.setError(getString(R.string.error_field_required));
                    txtEmailOrUsername.requestFocus();
                } else if (password.length() == 0) {
                    txtPassword.setError(getString(R.string.error_field_required));
                    txtPassword.requestFocus();
                } else if (ConnectionUtils.hasInternet(getBaseContext())) {
                    progressBar.setVisibility(View.VISIBLE);
                    authClient.getAuthToken(emailOrUsername, password);
                } else {
                    Snackbar.make(container, R.string.msg_without_connection, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.btnForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REQUEST_REGISTER);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            progressBar.setVisibility(View.VISIBLE);
            onGetAuthTokenSuccess(data.getStringExtra("token"));
        }
    }

    @Override
    public void onGetAuthTokenSuccess(String token) {
        // The profile request reads the token from the session.
        session.createSession(token);
        accountClient.getProfile();
    }

    @Override
    public void onGetAuthTokenFailed() {
        progressBar.setVisibility(View.GONE);
        Snackbar.make(container, R.string.error_login, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onGetProfileSuccess(User user) {
        session.setUser(user);
        finish();
    }

    @Override
    public void onGetProfileFailed(String reason, int statusCode) {
        // A session never stays without its user.
        session.logoutUser();
        progressBar.setVisibility(View.GONE);
        Snackbar.make(container, R.string.error_sign_in, Snackbar.LENGTH_SHORT).show();
    }
}
