/*
 * Collects the app's shared string constants: labels for social networks, server endpoint URLs,
 * header names, request and response field keys, and a few flag keys. Every fixed endpoint is a
 * compile-time constant built by joining PROTOCOL, DOMAIN and a path. Java therefore inlines the
 * final strings into calling classes, so a change here needs those classes rebuilt. Per-proposal
 * endpoints cannot be constants, so static methods append a proposal id and an action segment to
 * PROPOSALS_ENDPOINT.
 */
package com.sydetro.yopropongo;

public class Constants {

    public static final String APLICATION_PREFIX = "OWL";
    /**
     * Also serves as Contract's content authority, so changing it changes every content URI and
     * MIME type string built there.
     */
    public static final String PACKAGE_NAME = "com.sydetro.yopropongo";
    public static final String FACEBOOK = "Facebook";
    public static final String GOOGLE = "Google";
    public static final String TWITTER = "Twitter";
    public static final String INSTAGRAM = "Instagram";
    public static final String WEB = "Pagina_web";

    // ---------------------------------------------------------------------------------------------
    // Endpoint constants.
    // ---------------------------------------------------------------------------------------------

    public static final String PROTOCOL = "https://";
    /**
     * SYNC_ACCOUNT_TYPE below reuses this value, so moving to another server domain also renames
     * the account type.
     */
    public static final String DOMAIN = "council-app.example";
    /**
     * Holds no trailing slash, and each path below starts with one, so joining them never doubles
     * or drops the separator.
     */
    public static final String SERVER_DOMAIN = PROTOCOL + DOMAIN;

    public static final String GET_CSRF_TOKEN_ENDPOINT = SERVER_DOMAIN + "/api/auth/csrf_token/";
    public static final String LOGIN_ENDPOINT = SERVER_DOMAIN + "/api/auth/login/";
    public static final String REGISTER_ENDPOINT = SERVER_DOMAIN + "/api/auth/register/";
    public static final String PARTIAL_INFO_ENDPOINT = SERVER_DOMAIN + "/api/auth/partial_info/";
    public static final String CHECK_EMAIL_ENDPOINT = SERVER_DOMAIN + "/api/auth/check/email/";
    public static final String CHECK_USERNAME_ENDPOINT = SERVER_DOMAIN + "/api/auth/check/username/";
    public static final String REGISTER_CONFIRM_ENDPOINT = SERVER_DOMAIN + "/api/auth/register/confirm/";
    public static final String REGISTER_SEND_CONFIRMATION_ENDPOINT = SERVER_DOMAIN + "/api/auth/register/send_confirmation/";
    public static final String CHANGE_PASSWORD_ENDPOINT = SERVER_DOMAIN + "/api/account/change/password/";
    public static final String PROFILE_ENDPOINT = SERVER_DOMAIN + "/api/account/profile/";
    public static final String CANCEL_ACCOUNT_ENDPOINT = SERVER_DOMAIN + "/api/account/cancel/";
    public static final String CHANGE_EMAIL_ENDPOINT = SERVER_DOMAIN + "/api/account/change/email/";
    public static final String RESET_PASSWORD_ENDPOINT = SERVER_DOMAIN + "/api/auth/password/reset/";
    public static final String RESET_PASSWORD_CONFIRM_ENDPOINT = SERVER_DOMAIN + "/api/auth/password/reset/confirm/";
    public static final String RESET_PASSWORD_VALIDATE_ENDPOINT = SERVER_DOMAIN + "/api/auth/password/reset/validate/";
    public static final String SOCIAL_AUTH_ENDPOINT = SERVER_DOMAIN + "/api/auth/social/";

    /**
     * Ends with a slash, which the proposal builders below rely on: they append the id directly
     * without adding a separator.
     */
    public static final String PROPOSALS_ENDPOINT = SERVER_DOMAIN + "/api/councils/proposals/";
    public static final String COUNCILS_ENDPOINT = SERVER_DOMAIN + "/api/councils/";
    public static final String COMMISSIONS_ENDPOINT = SERVER_DOMAIN + "/api/councils/commissions/";
    public static final String COUNCILMEN_ENDPOINT = SERVER_DOMAIN + "/api/councils/councilmen/";

    public static final String COUNCILMAN_INBOX_ENDPOINT = SERVER_DOMAIN + "/api/councils/councilmen/inbox/";

    /**
     * For proposal id 7 this returns PROPOSALS_ENDPOINT + "7/up/", so the path ends in
     * /api/councils/proposals/7/up/. The id is not checked, so zero or a negative value goes into
     * the path as is.
     */
    public static String ENABLE_PROPOSAL_ENDPOINT(int proposalId) {
        return PROPOSALS_ENDPOINT + proposalId + "/up/";
    }

    public static String DISABLE_PROPOSAL_ENDPOINT(int proposalId) {
        return PROPOSALS_ENDPOINT + proposalId + "/halt/";
    }

    /**
     * Uses the plural segment comments, while PROPOSAL_COMMENT_ENDPOINT below uses the singular
     * comment.
     */
    public static String PROPOSAL_COMMENTS_ENDPOINT(int proposalId) {
        return PROPOSALS_ENDPOINT + proposalId + "/comments/";
    }

    public static String PROPOSAL_COMMENT_ENDPOINT(int proposalId) {
        return PROPOSALS_ENDPOINT + proposalId + "/comment/";
    }

    /**
     * Overload that adds a query string: id 7 and limit 20 give a path ending in
     * 7/comments/?limit=20. The limit is concatenated unchecked, so 0 or a negative value reaches
     * the server unchanged.
     */
    public static String PROPOSAL_COMMENTS_ENDPOINT(int proposalId, int limit) {
        return PROPOSALS_ENDPOINT + proposalId + "/comments/?limit=" + limit;
    }

    /**
     * Same pattern with the rate action: id 3 yields a path ending in proposals/3/rate/.
     */
    public static String PROPOSAL_RATE_ENDPOINT(int pk) {
        return PROPOSALS_ENDPOINT + pk + "/rate/";
    }

    public static final String TOKEN = "token";

    // ---------------------------------------------------------------------------------------------
    // Authorization header key.
    // ---------------------------------------------------------------------------------------------

    public static final String AUTHORIZATION_KEY = "Authorization";

    // ---------------------------------------------------------------------------------------------
    // Request Headers
    // ---------------------------------------------------------------------------------------------

    public static final String MOBILE_HEADER = "X-UIDH";

    // ---------------------------------------------------------------------------------------------
    // KEY constants.
    // ---------------------------------------------------------------------------------------------

    public static final String AUTH_TOKEN = "owl_auth_token";
    public static final String AUTH_USER = "owl_auth_user";
    public static final String EMAIL = "email";
    public static final String TITLE = "title";
    public static final String SUMMARY = "summary";
    public static final String USERNAME = "username";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String PASSWORD = "password";
    public static final String PASSWORD_1 = "password1";
    public static final String PASSWORD_2 = "password2";
    public static final String CURRENT_PASSWORD = "current_password";
    public static final String EMAIL_OR_USERNAME = "email_or_username";
    public static final String AVATAR = "avatar";
    public static final String RATING = "rating";
    public static final String COMMENT = "comment";
    public static final String KEY_IS_ALONE = "is_alone";
    public static final String KEY_PROPOSAL_ID = "proposal_id";
    public static final String KEY_COMMISSION_ID = "commission_id";
    public static final String KEY_COUNCIL_ID = "council_id";
    public static final String KEY_COUNCILMAN_ID = "councilman_id";
    /**
     * Several keys share values with each other or with Contract columns, for example DEVICE_NAME
     * and the name columns, or DEVICE_USER and LinkEntry.COLUMN_USER. Code that matches by value
     * cannot tell which constant produced a key.
     */
    public static final String DEVICE_USER = "user";
    public static final String DEVICE_REGISTRATION_ID = "registration_id";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_NAME = "name";
    public static final String DEVICE_UUID = "device_uuid";
    public static final String FOR_COUNCILMAN = "for_councilman";

    // ---------------------------------------------------------------------------------------------
    // Response constants.
    // ---------------------------------------------------------------------------------------------

    public static final String ERROR_DETAIL = "detail";
    public static final String SUCCESS_DETAIL = "success";

    // ---------------------------------------------------------------------------------------------
    // Pagination Header
    // ---------------------------------------------------------------------------------------------

    public static final String HEADER_PAGE_NEXT = "Page-Next";
    /**
     * These name HTTP headers, not body fields. HTTP compares header names without regard to case,
     * but the values are kept here with their exact capitalization.
     */
    public static final String HEADER_PAGE_PREV = "Page-Prev";
    public static final String HEADER_PAGE_SIZE = "Page-Size";
    public static final String HEADER_PAGINATED = "Paginated";

    // ---------------------------------------------------------------------------------------------
    // Contants
    // ---------------------------------------------------------------------------------------------

    public final static String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * Unlike the snake_case request keys above, these two values are camelCase, so they must be
     * copied exactly wherever they are matched.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    // The account type used by the sync adapter
    public static final String SYNC_ACCOUNT_TYPE = DOMAIN;

}
