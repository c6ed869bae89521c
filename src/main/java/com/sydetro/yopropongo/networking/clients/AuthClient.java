/*
 * Sends requests that carry no session token: the availability checks, registration and its
 * confirmation, the CSRF token, login, partial info and password reset. Each method fills a
 * Hashtable of form fields, builds a GetRequest, PostRequest or UploadPost with success and
 * failure overrides, and executes it. The overrides cast the stored Activity to the matching
 * AuthCallbacks interface. Failures are not split by status as they are in AccountClient, so every
 * error reaches the request's own failure method. Some endpoints come from Constants, and others
 * are written directly in the code.
 */
package com.sydetro.yopropongo.networking.clients;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.sydetro.yopropongo.Constants;
import com.sydetro.yopropongo.models.User;
import com.sydetro.yopropongo.networking.GetRequest;
import com.sydetro.yopropongo.networking.PostRequest;
import com.sydetro.yopropongo.networking.UploadPost;
import com.sydetro.yopropongo.networking.callbacks.AuthCallbacks;
import com.sydetro.yopropongo.networking.responses.TokenResponse;

import java.io.File;
import java.util.Hashtable;

public class AuthClient {
    /**
     * Must implement each AuthCallbacks interface whose method is used; otherwise the cast in the
     * override throws ClassCastException.
     */
    private Activity activity;
    /**
     * A shared Gson instance, used to parse the register and login responses.
     */
    private Gson gson = new Gson();
    private String TAG = AuthClient.class.getSimpleName();


    public AuthClient(Activity activity) {
        this.activity = activity;
    }

    public void checkUsername(String username) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("username", username);

        // The response body and status are ignored, and any success is reported as true.
        PostRequest postRequest = new PostRequest(postParams, null, "http://backend.example/api/auth/check/username/") {
            @Override
            public void onSucess(String result, int statusCode) {
                ((AuthCallbacks.checkUsername) activity).onCheckUsernameSuccess(true);
            }
            // Every failure, whatever its status or body, is reported with the same fixed message
            // and false.
            @Override
            public void onFailed(String error, int statusCode) {
                ((AuthCallbacks.checkUsername) activity).onCheckUsernameFailed("Username is already in use", false);
            }
        };
        postRequest.execute();
    }
    public void checkEmail(String email) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("email", email);

        // Mirrors checkUsername: any success gives true, and any failure gives the fixed message
        // and false.
        PostRequest postRequest = new PostRequest(postParams, null, "http://backend.example/api/auth/check/email/") {
            @Override
            public void onSucess(String result, int statusCode) {
                ((AuthCallbacks.checkEmail) activity).onCheckEmailSuccess(true);
            }
            @Override
            public void onFailed(String error, int statusCode) {
                ((AuthCallbacks.checkEmail) activity).onCheckEmailFailed("Email is used another use", false);
            }
        };
        postRequest.execute();
    }

    /**
     * Five text fields go into the form, and the password comes from its own argument rather than
     * from the User.
     */
    public void register(User user, String password, File avatar ) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("username", user.username);
        postParams.put("email", user.email);
        postParams.put("first_name", user.first_name);
        postParams.put("last_name", user.last_name);
        postParams.put("password", password);

        // Uses UploadPost, as updateProfile does, whose execute can take a file path.
        UploadPost postRequest = new UploadPost(postParams, Constants.REGISTER_ENDPOINT) {
            // The whole body is parsed into a TokenResponse and handed over. A body that is not
            // valid JSON makes Gson throw before the callback runs.
            @Override
            public void onSucess(String result, int statusCode) {
                ((AuthCallbacks.register) activity).onRegisterSuccess(gson.fromJson(result, TokenResponse.class));
            }
            @Override
            public void onFailed(String error, int statusCode) {
                ((AuthCallbacks.register) activity).onRegisterFailed(error, statusCode);
            }
        };

        // The header is set before execute, so it goes out with this request; its value is fixed
        // in the code.
        postRequest.putHeader("X-UIDH", "123456789098");
        // Handles the avatar the same way as updateProfile: the path goes to execute when there is
        // one, and execute gets no arguments otherwise.
        if(avatar!= null) {
            postRequest.execute(avatar.getAbsolutePath());
        }else{
            postRequest.execute();
        }
    }

    /**
     * Posts the email as the only field, and the callback gets the body and status unchanged.
     */
    public void sendConfirmation(String email) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("email", email);
        PostRequest postRequest = new PostRequest(postParams, null, "http://backend.example/api/auth/register/send_confirmation/") {
            @Override
            public void onSucess(String result, int statusCode) {
                ((AuthCallbacks.sendRegisterConfirmation) activity).onSendRegisterConfirmationSuccess(result, statusCode);
            }
            @Override
            public void onFailed(String error, int statusCode) {
                ((AuthCallbacks.sendRegisterConfirmation) activity).onSendRegisterConfirmationFailed(error, statusCode);
            }
        };
        postRequest.execute();
    }
    /**
     * Posts only the given token, and both paths pass the body and status through.
     */
    public void sendRegisterConfirm(String token) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("token", token);
        PostRequest postRequest = new PostRequest(postParams, null, "http://backend.example/api/auth/register/confirm/") {
            @Override
            public void onSucess(String result, int statusCode) {
                ((AuthCallbacks.sendRegisterConfirm) activity).onSendRegisterConfirmSuccess(result, statusCode);
            }
            @Override
            public void onFailed(String error, int statusCode) {
                ((AuthCallbacks.sendRegisterConfirm) activity).onSendRegisterConfirmFailed(error, statusCode);
            }
        };
        postRequest.execute();
    }


    public void getCSRFToken() {
        // A plain GET with no token and no extra headers.
        GetRequest getRequest = new GetRequest("http://backend.example/api/auth/csrf_token/") {
            // On success, only the status code is logged, at error level, before the callback
            // runs.
            @Override
            public void onSucess(String result, int statusCode) {
                // The token itself is not written to the log
                Log.e(TAG, "SUCCESS: " + statusCode);
                ((AuthCallbacks.getCSRFToken) activity).onGetCSRFTokenSuccess(result, statusCode);
            }
            @Override
            public void onFailed(String error, int statusCode) {
                // The error text is logged in full before the callback runs.
                Log.e(TAG, "ERROR:  " + error);
                ((AuthCallbacks.getCSRFToken) activity).onGetCSRFTokenFailed(error, statusCode);
            }
        };
        getRequest.execute();
    }

    /**
     * Logs in with a single field that holds either an email or a username, plus the password.
     */
    public void getAuthToken(String emailOrUsername, String password) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("email_or_username", emailOrUsername);
        postParams.put("password", password);
        PostRequest postRequest = new PostRequest(postParams, null, Constants.LOGIN_ENDPOINT) {
            @Override
            public void onSucess(String result, int statusCode) {
                // Only the token field is kept, and the rest of the response and its status are
                // dropped. Malformed JSON makes Gson throw, and a body without that field gives a
                // null token.
                TokenResponse resp = gson.fromJson(result, TokenResponse.class);
                ((AuthCallbacks.getAuthToken) activity).onGetAuthTokenSuccess(resp.token);
            }
            // The failure callback gets neither the error body nor the status.
            @Override
            public void onFailed(String error, int statusCode) {
                ((AuthCallbacks.getAuthToken) activity).onGetAuthTokenFailed();
            }
        };
        postRequest.execute();
    }
    /**
     * Posts only the email and passes back the raw result, leaving the parsing to the callback.
     */
    public void partialInfo(String email) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("email", email);
        PostRequest postRequest = new PostRequest(postParams, null, "http://backend.example/api/auth/partial_info/") {
            @Override
            public void onSucess(String result, int statusCode) {
                ((AuthCallbacks.partialInfo) activity).onPartialInfoSuccess(result, statusCode);
            }
            @Override
            public void onFailed(String error, int statusCode) {
                ((AuthCallbacks.partialInfo) activity).onPartialInfoFailed(error, statusCode);
            }
        };
        postRequest.execute();
    }
    /**
     * Uses the same single field as login, so either an email or a username is accepted.
     */
    public void resetPassword(String emailorUsername) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("email_or_username", emailorUsername);

        PostRequest postRequest = new PostRequest(postParams, null, "http://backend.example/api/auth/password/reset/") {
            @Override
            public void onSucess(String result, int statusCode) {
                ((AuthCallbacks.resetPassword) activity).onResetPasswordSuccess(result, statusCode);
            }
            @Override
            public void onFailed(String error, int statusCode) {
                ((AuthCallbacks.resetPassword) activity).onResetPasswordFailed(error, statusCode);
            }
        };
        // A fixed header is added before execute, as in register, but with a different value.
        postRequest.putHeader("X-UIDH", "11002299338844775566");
        postRequest.execute();
    }
    /**
     * Posts the token and the new password together. Unlike the other reset steps, its endpoint
     * comes from Constants.
     */
    public void resetPasswordConfirm(String token, String password) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("token", token);
        postParams.put("password", password);

        PostRequest postRequest = new PostRequest(postParams, null, Constants.RESET_PASSWORD_CONFIRM_ENDPOINT) {
            @Override
            public void onSucess(String result, int statusCode) {
                ((AuthCallbacks.resetPasswordConfirm) activity).onResetPasswordConfirmSuccess(result, statusCode);
            }
            @Override
            public void onFailed(String error, int statusCode) {
                ((AuthCallbacks.resetPasswordConfirm) activity).onResetPasswordConfirmFailed(error, statusCode);
            }
        };
        postRequest.execute();
    }
    /**
     * Posts only the token, and the body and status go back unchanged.
     */
    public void resetPasswordValidate(String token) {
        Hashtable<String, String> postParams = new Hashtable<>();
        postParams.put("token", token);

        PostRequest postRequest = new PostRequest(postParams, null, "http://backend.example/api/auth/password/reset/validate/") {
            @Override
            public void onSucess(String result, int statusCode) {
                ((AuthCallbacks.resetPasswordValidate) activity).onResetPasswordValidateSuccess(result, statusCode);
            }
            @Override
            public void onFailed(String error, int statusCode) {
                ((AuthCallbacks.resetPasswordValidate) activity).onResetPasswordValidateFailed(error, statusCode);
            }
        };
        postRequest.execute();
    }

}
