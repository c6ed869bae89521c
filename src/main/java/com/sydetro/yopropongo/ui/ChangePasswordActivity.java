package com.sydetro.yopropongo.ui;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.networking.callbacks.AccountCallbacks;
import com.sydetro.yopropongo.networking.callbacks.ServerCallbacks;
import com.sydetro.yopropongo.networking.clients.AccountClient;
import com.sydetro.yopropongo.ui.views.SuperToolbar;
import com.sydetro.yopropongo.utils.ConnectionUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Changes the signed-in user's password: the current one and the new one twice. The outcome
 * arrives through AccountCallbacks.changePassword, or internalServerError for a 5xx.
 */
public class ChangePasswordActivity extends AppCompatActivity implements AccountCallbacks.changePassword,
        ServerCallbacks.internalServerError {

    private LinearLayout container;
    private SmoothProgressBar progressBar;
    private EditText txtCurrentPassword, txtPassword1, txtPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        SuperToolbar toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_change_password);
        toolbar.setItemColor(getResources().getColor(R.color.toolbar_icons));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        container = (LinearLayout) findViewById(R.id.container);
        progressBar = (SmoothProgressBar) findViewById(R.id.progressBar);
        txtCurrentPassword = (EditText) findViewById(R.id.txtCurrentPassword);
        txtPassword1 = (EditText) findViewById(R.id.txtPassword1);
        txtPassword2 = (EditText) findViewById(R.id.txtPassword2);

        final AccountClient client = new AccountClient(this);
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first empty field gets the error and the focus, and nothing is sent.
                for (EditText field : new EditText[]{txtCurrentPassword, txtPassword1, txtPassword2}) {
                    if (field.getText().toString().length() == 0) {
                        field.setError(getString(R.string.error_field_required));
                        field.requestFocus();
                        return;
                    }
                }
                if (ConnectionUtils.hasInternet(getBaseContext())) {
                    progressBar.setVisibility(View.VISIBLE);
                    client.changePassword(txtCurrentPassword.getText().toString(),
                            txtPassword1.getText().toString(), txtPassword2.getText().toString());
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
    public void onChangePasswordSuccess(String result, int statusCode) {
        progressBar.setVisibility(View.GONE);
        txtCurrentPassword.setText("");
        txtPassword1.setText("");
        txtPassword2.setText("");
        Snackbar.make(container, R.string.success_change_password, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onChangePasswordFailed(String reason, int statusCode) {
        progressBar.setVisibility(View.GONE);
        Snackbar.make(container, R.string.error_change_password, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onInternalServerError(int statusCode) {
        progressBar.setVisibility(View.GONE);
        Snackbar.make(container, R.string.error_internal_server_error, Snackbar.LENGTH_SHORT).show();
    }
}
