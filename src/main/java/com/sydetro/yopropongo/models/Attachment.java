/*
 * Maps attachment records between server JSON, content provider rows and plain objects.
 * saveListOnProvider turns a JSON array into rows tied to one proposal and writes them in a single
 * bulk insert. getAttachsByProposalID queries those rows back, and fromCursor builds an object
 * from the current row by the fixed column positions declared on the class.
 */
package com.sydetro.yopropongo.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydetro.yopropongo.dataset.Contract;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attachment Model
 */
public class Attachment {

    public static String TAG = Council.class.getSimpleName();

    /**
     * These are the indexes fromCursor reads by, so the cursor's columns must come in this order;
     * the query below asks for all columns with a null projection.
     */
    public static int _ID = 0;
    public static int ID = 1;
    public static int NAME = 2;
    public static int FILE = 3;
    public static int PROPOSAL = 4;

    public int id;
    public String name;
    public String file;
    public int proposal;

    //Save list on provider
    public static void saveListOnProvider(Context context, JSONArray json, int proposalID){
        if(json != null && json.length() > 0){
            Vector<ContentValues> cVVector = new Vector<>(json.length());
            for (int i = 0; i < json.length(); i++) {
                JSONObject item;
                try {
                    item = json.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("__sql_insert_or_replace__", true);
                    // The server id goes into both _id and id, so saving the same item again
                    // carries the same _id.
                    values.put("_id", item.getInt("id"));
                    values.put("id", item.getInt("id"));
                    values.put("name", item.getString("name"));
                    values.put("file", item.getString("file"));
                    // The proposal comes from the caller, not from the JSON item.
                    values.put("proposal", proposalID);

                    cVVector.add(values);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (cVVector.size() > 0) {
                ContentValues[] cVArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cVArray);
                context.getContentResolver().bulkInsert(Contract.AttachmentEntry.CONTENT_URI, cVArray);
            }
            // The count logged is the input length, which includes any items skipped above.
            Log.i(TAG, json.length() + " [Items] SAVED");
        }
        else{
            Log.i(TAG, "NOT exist items to save");
        }
    }

    //Create from cursor
    public static Attachment fromCursor(Cursor cursor){
        Attachment attach = new Attachment();
        attach.id = cursor.getInt(ID);
        attach.name = cursor.getString(NAME);
        attach.file = cursor.getString(FILE);
        attach.proposal = cursor.getInt(PROPOSAL);
        return attach;
    }

    public static Cursor getAttachsByProposalID(Context context, int proposalID){
        String condition = "proposal=" + proposalID;
        // Returns the cursor unread, and the caller must move through it and close it.
        Cursor cursor = context.getContentResolver().query(Contract.AttachmentEntry.CONTENT_URI, null, condition,  null, null);
        return cursor;
    }

}
