/*
 * Groups the listener interfaces that AuthClient expects its Activity to implement, one for each
 * auth request. Most of them pass the raw response body and HTTP status on both paths. A few
 * reduce the result to a parsed object, a bare token or a boolean.
 */
package com.sydetro.yopropongo.networking.callbacks;

import com.sydetro.yopropongo.networking.responses.TokenResponse;

public class AuthCallbacks {

    public interface getAuthToken{
        /**
         * Receives only the token field of the login response, and the failure method carries no
         * body and no status.
         */
        void onGetAuthTokenSuccess(String token);
        void onGetAuthTokenFailed();
    }
    public interface register {
        /**
         * Receives the whole registration response, already parsed by Gson.
         */
        void onRegisterSuccess(TokenResponse userInfo);
        void onRegisterFailed(String errorResp, int statusCode);
    }
    public interface sendRegisterConfirmation {
        void onSendRegisterConfirmationSuccess(String resp, int statusCode);
        void onSendRegisterConfirmationFailed(String errorResp, int statusCode);
    }
    public interface sendRegisterConfirm {
        void onSendRegisterConfirmSuccess(String resp, int statusCode);
        void onSendRegisterConfirmFailed(String errorResp, int statusCode);
    }
    public interface resetPassword {
        void onResetPasswordSuccess(String resp, int statusCode);
        void onResetPasswordFailed(String errorResp, int statusCode);
    }
    public interface resetPasswordConfirm {
        void onResetPasswordConfirmSuccess(String resp, int statusCode);
        void onResetPasswordConfirmFailed(String errorResp, int statusCode);
    }
    public interface resetPasswordValidate {
        void onResetPasswordValidateSuccess(String resp, int statusCode);
        void onResetPasswordValidateFailed(String errorResp, int statusCode);
    }
    public interface partialInfo {
        void onPartialInfoSuccess(String resp, int statusCode);
        void onPartialInfoFailed(String errorResp, int statusCode);
    }
    public interface getCSRFToken {
        void onGetCSRFTokenSuccess(String resp, int statusCode);
        void onGetCSRFTokenFailed(String errorResp, int statusCode);
    }
    public interface getLastRelease {
        void onGetLastReleaseSuccess(String resp, int statusCode);
        void onGetLastReleaseFailed(String errorResp, int statusCode);
    }
    public interface checkUsername {
        /**
         * AuthClient always passes true to the success method, and false with a fixed message to
         * the failure method, so the boolean only mirrors which method was called.
         */
        void onCheckUsernameSuccess(boolean userInfo);
        void onCheckUsernameFailed(String message, boolean userInfo);
    }
    public interface checkEmail {
        /**
         * Uses the same boolean convention as checkUsername.
         */
        void onCheckEmailSuccess(boolean userInfo);
        void onCheckEmailFailed(String message, boolean userInfo);
    }

}
