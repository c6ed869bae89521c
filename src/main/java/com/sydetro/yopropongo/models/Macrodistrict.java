/*
 * Models a macrodistrict row in the content provider. saveOnProvider writes one row from a server
 * JSON object. fromCursor, getByID and getMacrodistrictByUser read rows back by id or by owning
 * user.
 */
package com.sydetro.yopropongo.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sydetro.yopropongo.dataset.Contract;

import org.json.JSONException;
import org.json.JSONObject;

public class Macrodistrict {

    @SuppressWarnings("unused")
    private static final String TAG = "Macrodistrict";

    /**
     * Cursor column positions read by fromCursor, which must match the provider's column order.
     */
    public static int _ID               = 0;
    public static int ID                = 1;
    public static int NAME              = 2;
    public static int USER              = 3;

    private int id;
    private String name;
    private int user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }


    /**
     * Uses insert with the replace flag, so _id set to the server id overwrites an earlier row.
     * The insert runs even after a JSONException, carrying only the keys put before the failing
     * one. A null object writes nothing.
     */
    public static void saveOnProvider(final Context context, final JSONObject data){
        if (data != null){
            ContentValues values = new ContentValues();

            try {
                values.put("__sql_insert_or_replace__", true);
                values.put("_id", data.getInt("id"));
                values.put("id", data.getInt("id"));
                values.put("name", data.getString("name"));
                values.put("user", data.getString("user"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            context.getContentResolver().insert(Contract.MacrodistrictEntry.CONTENT_URI, values);
        }
    }


    public static Macrodistrict fromCursor(Cursor c){
        Macrodistrict macrodistrict = new Macrodistrict();
        macrodistrict.setId(c.getInt(ID));
        macrodistrict.setName(c.getString(NAME));
        macrodistrict.setUser(c.getInt(USER));
        return macrodistrict;
    }

    /**
     * Returns the open cursor, which the caller must close. The column in the filter is qualified
     * with the macrodistricts table name.
     */
    public static Cursor getMacrodistrictByUser(final Context context, int user_id){
        String SELECT_FILTER = "macrodistricts.user = ?";
        String[] SELECT_ARGS = new String[]{String.valueOf(user_id)};
        return context.getContentResolver().query(Contract.MacrodistrictEntry.CONTENT_URI, null, SELECT_FILTER, SELECT_ARGS, null);
    }


    /**
     * Closes the cursor before returning, and returns null only when the provider gives no cursor.
     */
    public static Macrodistrict getByID(Context context, int ID){
        Uri details = Contract.buildDetailUri(Contract.MacrodistrictEntry.CONTENT_URI,ID);
        Cursor cursor = context.getContentResolver().query( details, null, null, null, null);
        Macrodistrict model = null;
        if (cursor != null) {
            cursor.moveToFirst();
            model = Macrodistrict.fromCursor(cursor);
            cursor.close();
        }
        return model;
    }



}
