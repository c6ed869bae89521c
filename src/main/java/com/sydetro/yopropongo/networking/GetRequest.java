package com.sydetro.yopropongo.networking;

/**
 * A GET request sent off the UI thread; see BaseRequest.
 */
public abstract class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url, null);
    }
}
