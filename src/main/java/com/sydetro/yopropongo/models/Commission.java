/*
 * Carries commission records from paged JSON responses into the content provider and back out as
 * objects. savePagesOnProvider parses each page's body and hands the array to saveListOnProvider,
 * which turns every valid item into a row and writes them in one bulk insert per page. The read
 * methods query the provider by detail URI, for all rows, or filtered by council. Each converts
 * rows with fromCursor, which depends on the fixed column positions declared on the class.
 */
package com.sydetro.yopropongo.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.sydetro.yopropongo.dataset.Contract;
import com.sydetro.yopropongo.networking.SyncRequest;
import com.sydetro.yopropongo.networking.responses.PageResponse;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commission Model
 */
public class Commission {

    public static String TAG = Commission.class.getSimpleName();
    /**
     * These are the indexes fromCursor reads by. Every query here passes a null projection, so the
     * table's columns must come in this order.
     */
    public static int _ID = 0;
    public static int ID = 1;
    public static int NAME = 2;
    public static int DESCRIPTION = 3;
    public static int CREATION_DATE = 4;
    public static int TOWN_COUNCIL = 5;
    public static int PRESIDENT = 6;
    public static int SECRETARY = 7;
    public static int VOCAL = 8;
    public static int COVER = 9;

    public int id;
    public String name;
    public String creation_date;
    public String description;
    public int town_council;
    public int president;
    public int secretary;
    public int vocal;
    public String cover;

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
                    // The server id fills both _id and id, so a repeated save of the same
                    // commission carries the same _id.
                    values.put("_id", item.getInt("id"));
                    values.put("id", item.getInt("id"));
                    values.put("name", item.getString("name"));
                    values.put("description", item.getString("description"));
                    values.put("creation_date", item.getString("creation_date"));
                    values.put("town_council", item.getInt("town_council"));
                    values.put("president", item.getInt("president"));
                    values.put("secretary", item.getInt("secretary"));
                    values.put("vocal", item.getInt("vocal"));
                    values.put("cover", item.getString("cover"));

                    cVVector.add(values);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // When every item failed, no insert is made at all.
            if (cVVector.size() > 0) {
                ContentValues[] cVArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cVArray);
                context.getContentResolver().bulkInsert(Contract.CommissionEntry.CONTENT_URI, cVArray);
            }
        }
    }

    //Save pages on Provider
    public static void savePagesOnProvider(Context context, ArrayList<PageResponse> pages){
        // Each page is saved by its own bulk insert, and a page whose body gives a null or empty
        // array is passed over by saveListOnProvider.
        for(PageResponse page : pages){
            JSONArray json = SyncRequest.getArrayJSONFromString(page.getBody());
            saveListOnProvider(context, json);
        }
    }

    //Create from cursor
    public static Commission fromCursor(Cursor cursor){
        Commission commission = new Commission();
        // Column _id is not read; the object takes its id from the id column, which
        // saveListOnProvider sets to the same value.
        commission.id = cursor.getInt(ID);
        commission.name = cursor.getString(NAME);
        commission.description = cursor.getString(DESCRIPTION);
        commission.creation_date = cursor.getString(CREATION_DATE);
        commission.town_council = cursor.getInt(TOWN_COUNCIL);
        commission.president = cursor.getInt(PRESIDENT);
        commission.secretary = cursor.getInt(SECRETARY);
        commission.vocal = cursor.getInt(VOCAL);
        commission.cover = cursor.getString(COVER);
        return commission;
    }

    //Get by ID
    public static Commission getByID(Context context, int commissionID){
        // Looks up a single commission through the detail URI for this id. Returns null when the
        // resolver gives no cursor or no row. The cursor is closed before returning.
        Uri idUri = Contract.buildDetailUri(Contract.CommissionEntry.CONTENT_URI, commissionID);
        Commission commission = null;
        Cursor cursor = context.getContentResolver().query(idUri, null, null, null, null);
        if(cursor != null){
            if (cursor.moveToFirst()) {
                commission = Commission.fromCursor(cursor);
            }
            cursor.close();
        }
        return commission;
    }

    //Return all Commissions in Array
    public static ArrayList<Commission> getAllAsArray(Context context){
        ArrayList<Commission> commissions = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Contract.CommissionEntry.CONTENT_URI,  null, null, null, null);
        // Rows come in the provider's default order, since no sort order is passed, and the cursor
        // is read from before its first row to the end.
        while(cursor.moveToNext()){
            commissions.add(Commission.fromCursor(cursor));
        }
        cursor.close();
        return commissions;
    }

    //Return all Commissions filter by Council ID in Array
    public static ArrayList<Commission> getAllByCouncilIDy(Context context, int councilID){
        Log.e(TAG, "CONCEJO--->>> " + councilID);
        // The selection is built by concatenating the int with no selection arguments; for
        // example, 7 gives town_council=7.
        String selection = "town_council=" + councilID;
        // This stays null when the resolver gives no cursor, so the caller sees null in that case
        // and an empty list when the council has no commissions.
        ArrayList<Commission> commissions = null;
        Cursor cursor = context.getContentResolver().query(Contract.CommissionEntry.CONTENT_URI,  null, selection, null, null);
        if(cursor != null){
            Log.e(TAG, "HAY CURSOR--->>> " + cursor.getCount());
            commissions = new ArrayList<>();
            while(cursor.moveToNext()){
                commissions.add(Commission.fromCursor(cursor));
            }
            cursor.close();
        }
        return commissions;
    }
}
