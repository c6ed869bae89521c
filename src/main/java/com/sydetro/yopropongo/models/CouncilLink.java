/*
 * Moves link records from paged JSON responses into the content provider and reads them back.
 * savePagesOnProvider parses each page and hands it to saveListOnProvider, which writes valid
 * items in one bulk insert per page. getLinkByUser returns a cursor of one user's links, and
 * fromCursor maps its current row to an object by fixed column positions.
 */
package com.sydetro.yopropongo.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sydetro.yopropongo.dataset.Contract;
import com.sydetro.yopropongo.networking.SyncRequest;
import com.sydetro.yopropongo.networking.responses.PageResponse;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CouncilLink Model
 */
public class CouncilLink {

    public static String TAG = CouncilLink.class.getSimpleName();
    /**
     * These are the indexes fromCursor reads by, and they match the cursor only when its columns
     * come in this order.
     */
    public static int _ID = 0;
    public static int ID = 1;
    public static int TYPE = 2;
    public static int URL = 3;
    public static int USER = 4;

    public int id;
    public String type;
    public String url;
    public int user;

    //Save list on provider
    public static void saveListOnProvider(Context context, JSONArray json){
        if(json != null && json.length() > 0){
            Vector<ContentValues> cVVector = new Vector<>(json.length());
            for (int i = 0; i < json.length(); i++) {
                JSONObject item;
                try {
                    item = json.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("__sql_insert_or_replace__", true);
                    // The server id fills both _id and id, so a repeated save carries the same
                    // _id.
                    values.put("_id", item.getInt("id"));
                    values.put("id", item.getInt("id"));
                    values.put("type", item.getString("type"));
                    values.put("url", item.getString("url"));
                    values.put("user", item.getString("user"));

                    cVVector.add(values);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (cVVector.size() > 0) {
                ContentValues[] cVArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cVArray);
                context.getContentResolver().bulkInsert(Contract.LinkEntry.CONTENT_URI, cVArray);
            }
        }
    }

    //Save pages on Provider
    public static void savePagesOnProvider(Context context, ArrayList<PageResponse> pages){
        for(PageResponse page : pages){
            JSONArray json = SyncRequest.getArrayJSONFromString(page.getBody());
            saveListOnProvider(context, json);
        }
    }

    //Create from cursor
    public static CouncilLink fromCursor(Cursor cursor){
        CouncilLink link = new CouncilLink();
        link.id = cursor.getInt(ID);
        link.type = cursor.getString(TYPE);
        link.url = cursor.getString(URL);
        link.user = cursor.getInt(USER);
        return link;
    }

    public static Cursor getLinkByUser(Context context, int userID){
        String sortOrder = null;
        // The user id is bound as a selection argument, so for example 12 becomes "12". The column
        // is qualified with the links table name.
        String selection = "links.user = ?";
        String[] selectionArgs = new String[]{String.valueOf(userID)};
        // Returns the cursor unread, so the caller moves through it and closes it. A null sort
        // order leaves the row order to the provider.
        return context.getContentResolver().query(Contract.LinkEntry.CONTENT_URI, null, selection, selectionArgs, sortOrder);
    }
}
