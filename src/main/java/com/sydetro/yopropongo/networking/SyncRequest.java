package com.sydetro.yopropongo.networking;

import com.sydetro.yopropongo.Constants;
import com.sydetro.yopropongo.networking.responses.PageResponse;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Requests made on the calling thread: the sync adapter and the pull to refresh call them from
 * their own background threads, and BaseRequest from its AsyncTask.
 */
public class SyncRequest {

    /**
     * Loads every page of a paginated list, following the Page-Next header of each answer. The
     * params go in the query string of the first URL. Stops at the first page that fails, so a
     * failure returns the pages loaded so far.
     */
    public static ArrayList<PageResponse> loadPaginatedRequests(String url, Hashtable<String, String> headers, Hashtable<String, String> params) {
        ArrayList<PageResponse> pages = new ArrayList<>();
        String next = url;
        if (params != null && params.size() > 0) {
            next += (url.contains("?") ? "&" : "?") + encode(params);
        }
        while (next != null && next.length() > 0) {
            PageResponse page = request(next, headers, null, null);
            if (page.getStatusCode() < 200 || page.getStatusCode() >= 300) {
                break;
            }
            pages.add(page);
            next = page.getValueFromHeader(Constants.HEADER_PAGE_NEXT);
        }
        return pages;
    }

    /**
     * Returns null when the text is not a JSON array.
     */
    public static JSONArray getArrayJSONFromString(String chain) {
        try {
            return new JSONArray(chain);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Sends one request: a GET when body is null, else a POST of body as contentType. An error
     * status gives the error body; no answer at all gives a null body and status 0.
     */
    static PageResponse request(String url, Hashtable<String, String> headers, String contentType, byte[] body) {
        PageResponse response = new PageResponse();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.setBody(in == null ? "" : read(in));
            Hashtable<String, List<String>> received = new Hashtable<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    received.put(header.getKey(), header.getValue());
                }
            }
            response.setHeaders(received);
            response.setStatusCode(status);
        } catch (IOException e) {
            response.setBody(null);
            response.setStatusCode(0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    static String encode(Hashtable<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
