/*
 * Sends account requests (cancel, read and update the profile, change the password and the email)
 * and reports each result by casting the stored Activity to the matching callback interface. Each
 * method builds a request object with its own success and failure overrides, attaches the token
 * from SessionManager and then executes it. Results come back only through those overrides, never
 * as return values. Some failure paths send server errors to ServerCallbacks.internalServerError
 * instead of the request's own failure method.
 */
package com.sydetro.yopropongo.networking.clients;

import android.app.Activity;

import com.google.gson.Gson;
import com.sydetro.yopropongo.Constants;
import com.sydetro.yopropongo.models.User;
import com.sydetro.yopropongo.networking.GetRequest;
import com.sydetro.yopropongo.networking.PostRequest;
import com.sydetro.yopropongo.networking.UploadPost;
import com.sydetro.yopropongo.networking.callbacks.AccountCallbacks;
import com.sydetro.yopropongo.networking.callbacks.ServerCallbacks;
import com.sydetro.yopropongo.utils.SessionManager;

import java.io.File;
import java.util.Hashtable;

public class AccountClient {
    /**
     * Must implement every callback interface used by the methods that get called, because each
     * override casts it. If one is missing, the cast throws ClassCastException when that override
     * runs.
     */
    private Activity activity;
    /**
     * Built from the same Activity. It supplies the token for each request and, in updateProfile,
     * the stored user whose email is compared.
     */
    private SessionManager session;
    private Gson gson = new Gson();
    private String TAG = AccountClient.class.getSimpleName();





    public AccountClient(Activity activity) {
        this.activity = activity;
        this.session = new SessionManager(this.activity);
    }


    public void cancelAccount() {
        GetRequest getRequest = new GetRequest(Constants.CANCEL_ACCOUNT_ENDPOINT) {
            @Override
            public void onSucess(String result, int statusCode) {
                ((AccountCallbacks.cancelAccount) activity).onCancelAccountSuccess(result, statusCode);
            }
            // Every failure status, 5xx included, goes to the cancel callback; there is no
            // server-error split here or in getProfile.
            @Override
            public void onFailed(String error, int statusCode) {
                ((AccountCallbacks.cancelAccount) activity).onCancelAccountFailed(error, statusCode);
            }
        };
        // The token is read from the session at this point, just before execute.
        getRequest.setToken(session.getToken());
        getRequest.execute();
    }

    public void updateProfile(User user, File avatar ) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("first_name", user.first_name);
        postParams.put("last_name", user.last_name);
        postParams.put("email", user.email);
        // Worked out before sending, from the stored user, so the session must hold a user. A
        // stored email that differs from the submitted one gives true; identical strings, compared
        // case-sensitively by equals, give false.
        boolean send_change_email = !session.getUser().email.equals(user.email);

        UploadPost postRequest = new UploadPost(postParams,Constants.PROFILE_ENDPOINT) {
            @Override
            public void onSucess(String result, int statusCode) {
                // This parsed User shadows the parameter. It is built from the server's response,
                // and that is what the callback receives.
                User user = gson.fromJson(result, User.class);
                ((AccountCallbacks.updateProfile) activity).onUpdateProfileSuccess(user, send_change_email);
            }

            @Override
            public void onFailed(String error, int statusCode) {
                // Only statuses 500 through 550 go to the server-error callback. For example, 503
                // goes there, while 400 or 551 reach onUpdateProfileFailed.
                if (statusCode >= 500 && statusCode <= 550) {
                    ((ServerCallbacks.internalServerError) activity).onInternalServerError(statusCode);
                } else {
                    ((AccountCallbacks.updateProfile) activity).onUpdateProfileFailed(error, statusCode);
                }
            }
        };
        postRequest.setToken(session.getToken());
        // When there is an avatar, its absolute path is handed to execute; without one, execute
        // runs with no arguments.
        if(avatar != null) {
            postRequest.execute(avatar.getAbsolutePath());
        }else{
            postRequest.execute();
        }
    }

    public void getProfile() {
        GetRequest getRequest = new GetRequest(Constants.PROFILE_ENDPOINT) {
            @Override
            public void onSucess(String result, int statusCode) {
                User user = gson.fromJson(result, User.class);
                ((AccountCallbacks.getProfile) activity).onGetProfileSuccess(user);
            }
            @Override
            public void onFailed(String error, int statusCode) {
                ((AccountCallbacks.getProfile) activity).onGetProfileFailed(error, statusCode);
            }
        };
        getRequest.setToken(session.getToken());
        getRequest.execute();
    }

    public void changePassword(String current, String pass1, String pass2) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("current_password", current);
        postParams.put("password1", pass1);
        postParams.put("password2", pass2);
        PostRequest postRequest = new PostRequest(postParams, null,Constants.CHANGE_PASSWORD_ENDPOINT) {
            @Override
            public void onSucess(String result, int statusCode) {
                ((AccountCallbacks.changePassword) activity).onChangePasswordSuccess(result, statusCode);
            }
            @Override
            public void onFailed(String error, int statusCode) {
                // Any status of 500 or more, with no upper bound, goes to the server-error
                // callback. For example, 599 goes there too, unlike the 500–550 range in
                // updateProfile.
                if(statusCode >= 500) {
                    ((ServerCallbacks.internalServerError) activity).onInternalServerError(statusCode);
                }else{
                    ((AccountCallbacks.changePassword) activity).onChangePasswordFailed(error, statusCode);
                }
            }
        };
        postRequest.setToken(session.getToken());
        postRequest.execute();
    }
    public void changeEmail(String email) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("email", email);
        PostRequest postRequest = new PostRequest(postParams, null,Constants.CHANGE_EMAIL_ENDPOINT) {
            @Override
            public void onSucess(String result, int statusCode) {
                ((AccountCallbacks.changeEmail) activity).onChangeEmailSuccess(result, statusCode);
            }
            @Override
            public void onFailed(String error, int statusCode) {
                // Uses the same open-ended 5xx split as changePassword.
                if(statusCode >= 500) {
                    ((ServerCallbacks.internalServerError) activity).onInternalServerError(statusCode);
                }else{
                    ((AccountCallbacks.changeEmail) activity).onChangeEmailFailed(error, statusCode);
                }
            }
        };
        postRequest.setToken(session.getToken());
        postRequest.execute();
    }
}
