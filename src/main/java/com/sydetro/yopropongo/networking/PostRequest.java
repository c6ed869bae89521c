package com.sydetro.yopropongo.networking;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * A POST of the params as a form (application/x-www-form-urlencoded) sent off the UI thread; see
 * BaseRequest.
 */
public abstract class PostRequest extends BaseRequest {

    private final Hashtable<String, String> params;

    public PostRequest(Hashtable<String, String> params, Hashtable<String, String> headers, String url) {
        super(url, headers);
        this.params = params;
    }

    @Override
    String contentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    byte[] body(String... args) {
        return SyncRequest.encode(params).getBytes(StandardCharsets.UTF_8);
    }
}
