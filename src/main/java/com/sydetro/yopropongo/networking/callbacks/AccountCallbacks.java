/*
 * Declares the listener interfaces that AccountClient casts its Activity to, one for each account
 * request, and each has a success method and a failure method. On success the implementer gets
 * either the raw response body and status or, for profile reads and updates, a User parsed from
 * the JSON.
 */
package com.sydetro.yopropongo.networking.callbacks;

import com.sydetro.yopropongo.models.User;

public class AccountCallbacks {
    public interface cancelAccount {
        void onCancelAccountSuccess(String resp, int statusCode);
        void onCancelAccountFailed(String errorResp, int statusCode);
    }
    public interface getProfile {
        void onGetProfileSuccess(User user);
        void onGetProfileFailed(String errorResp, int statusCode);
    }
    public interface updateProfile {
        /**
         * send_change_email is true when the submitted email differs from the email of the user
         * stored in the session.
         */
        void onUpdateProfileSuccess(User user, boolean send_change_email);
        void onUpdateProfileFailed(String errorResp, int statusCode);
    }
    public interface changePassword {
        void onChangePasswordSuccess(String resp, int statusCode);
        void onChangePasswordFailed(String errorResp, int statusCode);
    }
    public interface changeEmail {
        void onChangeEmailSuccess(String resp, int statusCode);
        void onChangeEmailFailed(String errorResp, int statusCode);
    }
}
