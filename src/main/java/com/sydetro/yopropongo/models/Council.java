/*
 * Stores council records from paged JSON responses through the content provider and reads them
 * back as objects. savePagesOnProvider parses each page body and passes it to saveListOnProvider,
 * which writes the valid items in one bulk insert. getByID reads through the provider's detail
 * URI, while getAllAsArray and getFirstCouncil query the councils table directly through a
 * DBHelper and a shared query builder. fromCursor builds an object from the current row by fixed
 * column positions.
 */
package com.sydetro.yopropongo.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.sydetro.yopropongo.dataset.Contract;
import com.sydetro.yopropongo.dataset.DBHelper;
import com.sydetro.yopropongo.networking.SyncRequest;
import com.sydetro.yopropongo.networking.responses.PageResponse;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Council Model
 */
public class Council {

    public static String TAG = Council.class.getSimpleName();
    /**
     * These are the indexes fromCursor reads by. Both read paths ask for all columns, so the
     * councils table must list its columns in this order.
     */
    public static int _ID = 0;
    public static int ID = 1;
    public static int NAME = 2;
    public static int DEPARTMENT = 3;
    public static int CREATION_DATE = 4;
    public static int PRESIDENT = 5;
    public static int VICE_PRESIDENT = 6;
    public static int SECRETARY = 7;
    public static int VOCAL_A = 8;
    public static int VOCAL_B = 9;
    public static int LOGO = 10;

    public int id;
    public String name;
    public String department;
    public String creation_date;
    public int president;
    public int vice_president;
    public int secretary;
    public int vocal_a;
    public int vocal_b;
    public String logo;

    /**
     * Built once in the static block and shared by every call, it only names the councils table,
     * so each query supplies its own arguments.
     */
    private static final SQLiteQueryBuilder councilQB;
    static{
        councilQB = new SQLiteQueryBuilder();
        councilQB.setTables("councils");
    }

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
                    // The server id is written to both _id and id, so saving the same council
                    // twice carries the same _id.
                    values.put("_id", item.getInt("id"));
                    values.put("id", item.getInt("id"));
                    values.put("name", item.getString("name"));
                    values.put("department", item.getString("department"));
                    values.put("creation_date", item.getString("creation_date"));
                    values.put("president", item.getInt("president"));
                    values.put("vice_president", item.getInt("vice_president"));
                    values.put("secretary", item.getInt("secretary"));
                    values.put("vocal_a", item.getInt("vocal_a"));
                    values.put("vocal_b", item.getInt("vocal_b"));
                    values.put("logo", item.getString("logo"));

                    cVVector.add(values);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (cVVector.size() > 0) {
                ContentValues[] cVArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cVArray);
                context.getContentResolver().bulkInsert(Contract.CouncilEntry.CONTENT_URI, cVArray);
            }
        }
    }

    //Save pages on Provider
    public static void savePagesOnProvider(Context context, ArrayList<PageResponse> pages){
        // Pages are saved one at a time, each with its own bulk insert.
        for(PageResponse page : pages){
            JSONArray json = SyncRequest.getArrayJSONFromString(page.getBody());
            saveListOnProvider(context, json);
        }
    }

    //Create from cursor
    public static Council fromCursor(Cursor cursor){
        Council council = new Council();
        council.id = cursor.getInt(ID);
        council.name = cursor.getString(NAME);
        council.department = cursor.getString(DEPARTMENT);
        // Reading order does not matter here, since each field is taken by its own index.
        council.logo = cursor.getString(LOGO);
        council.creation_date = cursor.getString(CREATION_DATE);
        council.president = cursor.getInt(PRESIDENT);
        council.vice_president = cursor.getInt(VICE_PRESIDENT);
        council.secretary = cursor.getInt(SECRETARY);
        council.vocal_a = cursor.getInt(VOCAL_A);
        council.vocal_b = cursor.getInt(VOCAL_B);
        return council;
    }

    //Return all Councils in array
    public static ArrayList<Council> getAllAsArray(Context context){
        // Opens a new DBHelper on each call, queries the table with no filter or sort order and
        // closes it again.
        ArrayList<Council> councils = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // All nulls mean every column with no filter, grouping or sort order, so rows come in the
        // database's default order.
        Cursor cursor = councilQB.query(db,  null, null, null, null, null, null);
        while(cursor.moveToNext()){
            councils.add(Council.fromCursor(cursor));
        }
        // The cursor is closed before the helper, so no open cursor outlives its database.
        cursor.close();
        dbHelper.close();
        return councils;
    }

    //Get first Council, or null if there is none
    public static Council getFirstCouncil(Context context){
        // Loads every council just to take one; with no sort order, the first is whichever row the
        // database returns first.
        ArrayList<Council> councils = getAllAsArray(context);
        Council cnc = null;
        // An empty table gives null rather than an exception from get(0).
        if(councils.size() > 0){
            cnc = councils.get(0);
        }
        return cnc;
    }

    //Get by ID
    public static Council getByID(Context context, int councilID){
        // Fetches one council through the detail URI. Returns null if the resolver returns no
        // cursor or no row. The cursor is closed here.
        Uri idUri = Contract.buildDetailUri(Contract.CouncilEntry.CONTENT_URI, councilID);
        Council council = null;
        Cursor cursor = context.getContentResolver().query(idUri, null, null, null, null);
        if(cursor != null){
            if (cursor.moveToFirst()) {
                council = Council.fromCursor(cursor);
            }
            cursor.close();
        }
        return council;
    }

}
