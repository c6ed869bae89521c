package com.sydetro.yopropongo.networking;

import android.os.AsyncTask;

import com.sydetro.yopropongo.Constants;
import com.sydetro.yopropongo.networking.responses.PageResponse;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A request sent off the UI thread. Its answer comes back on the UI thread: a 2xx status to
 * onSucess, any other to onFailed with the error body, and no answer at all to onFailed with a
 * null body.
 */
public abstract class BaseRequest extends AsyncTask<String, Void, PageResponse> {

    private final String url;
    private final Hashtable<String, String> headers = new Hashtable<>();

    BaseRequest(String url, Hashtable<String, String> headers) {
        this.url = url;
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public abstract void onSucess(String result, int statusCode);

    public abstract void onFailed(String error, int statusCode);

    /**
     * Sends the token as "Authorization: Token <token>". An empty token, as a signed-out session
     * gives, sends no header.
     */
    public void setToken(String token) {
        if (token != null && token.length() > 0) {
            headers.put(Constants.AUTHORIZATION_KEY, "Token " + token);
        }
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * The content type of the body that body() builds; a GET has none.
     */
    String contentType() {
        return null;
    }

    /**
     * The body to POST, built from the arguments given to execute; null sends a GET.
     */
    byte[] body(String... args) throws IOException {
        return null;
    }

    @Override
    protected PageResponse doInBackground(String... args) {
        byte[] body;
        try {
            body = body(args);
        } catch (IOException e) {
            PageResponse failed = new PageResponse();
            failed.setBody(null);
            return failed;
        }
        return SyncRequest.request(url, headers, contentType(), body);
    }

    @Override
    protected void onPostExecute(PageResponse response) {
        int status = response.getStatusCode();
        if (status >= 200 && status < 300) {
            onSucess(response.getBody(), status);
        } else {
            onFailed(response.getBody(), status);
        }
    }
}
