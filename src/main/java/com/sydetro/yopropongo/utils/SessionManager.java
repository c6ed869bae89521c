/*
 * Keeps the login session in a private SharedPreferences file. It stores the auth token, a login
 * flag, the user as Gson JSON, and device registration values. One editor is shared by all
 * setters, and each setter commits at once. The favorites and viewed helpers read the stored user,
 * change one field, and write the whole user back. Those helpers and isCounciMan expect a user to
 * have been stored first.
 */
package com.sydetro.yopropongo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sydetro.yopropongo.models.IDCollection;
import com.sydetro.yopropongo.models.User;

public class SessionManager {

    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Sharedpref file name
    private static final String PREF_NAME = "OWL";
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "isLoggedIn";

    private Gson gson = new Gson();


    // Keys
    public static final String KEY_SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String KEY_DEVICE_ID = "registration_id";

    public static final String KEY_TOKEN = "owl_auth_token";
    public static final String KEY_USER = "owl_auth_user";

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Create login session and store the user
     */
    public void createSession(String token, User user) {
        // Commits the token and flag first, then commits the user in a second write.
        createSession(token);
        editor.putString(KEY_USER, gson.toJson(user));
        editor.commit();
    }

    public String makeSignature() {
        // Gives "Token " followed by the stored token, for example "Token abc", only while the
        // login flag is set; otherwise gives null.
        return isLoggedIn() ? "Token " + getToken() : null;
    }

    /**
     * Create login session
     */
    public void createSession(String token) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    /**
     * Update user.
     */
    public void setUser(User user) {
        editor.putString(KEY_USER, gson.toJson(user));
        editor.commit();
    }

    public void setDeviceRegState(boolean value) {
        editor.putBoolean(KEY_SENT_TOKEN_TO_SERVER, value);
        editor.commit();
    }

    public boolean getDeviceRegState() {
        return pref.getBoolean(KEY_SENT_TOKEN_TO_SERVER, false);
    }

    public void setDeviceRegID(String id) {
        editor.putString(KEY_DEVICE_ID, id);
        editor.commit();
    }

    public String getDeviceRegID() {
        return pref.getString(KEY_DEVICE_ID, "");
    }

    /**
     * Returns the user stored, return null if there's no user.
     */
    public User getUser() {
        // Gson returns null for the "" default, so a missing user comes back as null.
        return gson.fromJson(pref.getString(KEY_USER, ""), User.class);
    }

    public String getToken() {
        return pref.getString(KEY_TOKEN, "");
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear();
        // Clears every key in this file, including the device registration ID and its sent flag,
        // not only the login data.
        editor.commit();
    }

    /**
     * Quick check for login state
     **/
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public boolean isCounciMan() {
        User user = getUser();
        // Dereferences the stored user, so a user must have been saved first.
        return user.is_councilman;
    }

    public IDCollection getFavoritedDemands() {
        return new IDCollection(getUser().favorited_proposals);
    }

    /**
     * Replaces the whole favorites string and rewrites the full user JSON.
     */
    public void setFavoritedDemands(String collection) {
        User user = getUser();
        user.favorited_proposals = collection;
        setUser(user);
    }

    public IDCollection getViewedDemands() {
        return new IDCollection(getUser().viewed_proposals);
    }

    public void setViewedDemands(String collection) {
        User user = getUser();
        user.viewed_proposals = collection;
        setUser(user);
    }
}
