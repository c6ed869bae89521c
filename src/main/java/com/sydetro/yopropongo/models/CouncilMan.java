/*
 * Models a councilman as it is read from and written to the content provider. saveListOnProvider
 * turns server JSON arrays into rows and also sends each councilman's links and macrodistrict
 * through their own models. fromCursor and getByID read rows back using the int column constants.
 * getAgrupation and getFlag map the stored agrupation code to a label and an icon. getPosition
 * queries Council and Commission to describe the councilman's roles, and makeDirective loads
 * several councilmen by id and pairs each with a type.
 */
package com.sydetro.yopropongo.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.dataset.Contract;
import com.sydetro.yopropongo.networking.SyncRequest;
import com.sydetro.yopropongo.networking.responses.PageResponse;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouncilMan extends User {

    public int id;
    public String first_name;
    public String last_name;
    public String email;
    public String avatar;
    public int town_council;
    public int macrodistrict;
    public String agrupation;
    public String bio;

    public final static String TAG = CouncilMan.class.getSimpleName();

    /**
     * Zero-based column positions in the councilmen cursor. fromCursor reads by these, so they
     * must follow the provider's column order.
     */
    public static int _ID               = 0;
    public static int ID                = 1;
    public static int FIRST_NAME        = 2;
    public static int LAST_NAME         = 3;
    public static int EMAIL             = 4;
    public static int AVATAR            = 5;
    public static int BIO               = 6;
    public static int TOWN_COUNCIL      = 7;
    public static int AGRUPATION        = 8;
    public static int MACRODISTRICT     = 9;

    /**
     * Agrupation codes as stored in the agrupation column. getAgrupation and getFlag switch on
     * them, so a stored value must equal one exactly, for example "SOL_BO" rather than "SOL".
     */
    public static final String UN       = "UN";
    public static final String MAS      = "MAS";
    public static final String SOL      = "SOL_BO";

    private static final SQLiteQueryBuilder councilManQB;
    static {
        councilManQB = new SQLiteQueryBuilder();
        councilManQB.setTables("councilmen");
    }

    /* present the group the councilman belongs
     * to getting the equivalent text from the strings.xml
     * taking into account the option was choose
     */
    public String getAgrupation(Context c){
        // Returns null for any code other than the three constants, so callers must handle a
        // missing label.
        switch (agrupation){
            case SOL:
                return c.getString(R.string.group_sol);
            case MAS:
                return  c.getString(R.string.group_mas);
            case UN:
                return  c.getString(R.string.group_un);
        }
        return null;

    }

    /**
     * Unknown codes fall back to the generic council icon instead of null, unlike getAgrupation.
     */
    public int getFlag(Context c){
        switch (agrupation){
            case SOL:
                 return R.drawable.sol;
            case MAS:
                return  R.drawable.mas;
            case UN:
                return  R.drawable.un;
        }

        return R.drawable.ic_council;
    }


    /**
     * Builds a comma-separated list of roles: at most one in the town council, then at most one
     * per commission of that council. Example: a vice president of council A who is secretary of
     * commission B gets the vice-president text, the "del" connector and A, then ", ", the
     * secretary text, the "de la" connector and B. Returns "" when the council is not found or no
     * role matches.
     */
    public String getPosition(Context c){
        Council council = Council.getByID(c, town_council);
        String pos = "";

        if (council != null) {
            // position in the council
            if (id == council.president) {
                pos += c.getString(R.string.comp_president_of) + " " + c.getString(R.string.comp_connector_del) + " " + council.name;
            } else if (id == council.vice_president) {
                pos += c.getString(R.string.comp_vice_president_of) + " " + c.getString(R.string.comp_connector_del) + " " + council.name;
            } else if (id == council.secretary) {
                pos += c.getString(R.string.comp_secretary_of) + " " + c.getString(R.string.comp_connector_del) + " " + council.name;
            } else if (id == council.vocal_a) {
                pos += c.getString(R.string.comp_vocal_a_of) + " " + c.getString(R.string.comp_connector_del) + " " + council.name;
            } else if (id == council.vocal_b) {
                pos += c.getString(R.string.comp_vocal_b_of) + " " + c.getString(R.string.comp_connector_del) + " " + council.name;
            }


            // Commissions are looked up only when the council exists, and a null list counts as no
            // commissions.
            ArrayList<Commission> commissions = Commission.getAllByCouncilIDy(c, town_council);
            if (commissions != null){
                for (Commission commission : commissions){

                    // The separator is chosen per commission, so the first role found, from the
                    // council or a commission, has no leading comma.
                    String coma = "";
                    if (pos.length() > 0) coma = ", ";

                    if (id == commission.president){
                        pos += coma + c.getString(R.string.comp_president_of) + " " + c.getString(R.string.comp_connector_de_la) + " " + commission.name;
                    }else if (id == commission.secretary){
                        pos += coma + c.getString(R.string.comp_secretary_of) + " " + c.getString(R.string.comp_connector_de_la) + " " + commission.name;
                    }else if (id == commission.vocal){
                        pos += coma + c.getString(R.string.comp_vocal_of) + " " + c.getString(R.string.comp_connector_de_la) + " " + commission.name;
                    }
                }
            }
        }

        return pos;
    }



    /**
     * Each JSON element becomes one ContentValues row, and all rows go into one bulkInsert at the
     * end. Links and the macrodistrict are written right away for each element. A JSONException
     * drops only that element's councilman row, but links saved before the failing key stay
     * written.
     */
    public static void saveListOnProvider(final Context context, final JSONArray array){
        // Insert the new councilmen information into the database
        if (array != null && array.length() > 0){
            Vector<ContentValues> cVVector = new Vector<ContentValues>(array.length());

            for(int i = 0; i < array.length() ;i++ ) {
                JSONObject data;
                try {
                    // get the json to be parsed
                    data = array.getJSONObject(i);

                    // declare the content values
                    ContentValues values = new ContentValues();

                    // activate the flag on ContentProvider to indicate replace instead of update
                    values.put("__sql_insert_or_replace__", true);

                    // _id and id both take the server id, so a repeated sync replaces the same row
                    // instead of adding another.
                    values.put("_id",                 data.getInt("id"));
                    values.put("id",                  data.getInt("id"));
                    values.put("first_name",          data.getString("first_name"));
                    values.put("last_name",           data.getString("last_name"));
                    values.put("email",               data.getString("email"));
                    values.put("avatar",              data.getString("avatar"));
                    values.put("bio",                 data.getString("bio"));
                    values.put("town_council",        data.getString("town_council"));
                    values.put("agrupation",          data.getString("agrupation"));

                    /** BEGINS LINKS SYNC **/
                    JSONArray links_array = data.getJSONArray("links");
                    // Stamps every link with the owning councilman's id so each saved link row
                    // carries its owner.
                    for(int j = 0; j < links_array.length() ;j++ ) {
                        JSONObject link_data = (JSONObject) links_array.get(j);
                        link_data.put("user", data.getInt("id"));
                    }

                    CouncilLink.saveListOnProvider(context, links_array);
                    /** ENDS LINKS SYNC **/


                    /** BEGIN MACRODISTRICT SYNC **/
                    JSONObject macrodistrict_data = data.getJSONObject("macrodistrict");
                    // The councilman row keeps only the macrodistrict id. The full object is saved
                    // separately, with its user set to this councilman.
                    values.put("macrodistrict", macrodistrict_data.getString("id"));
                    macrodistrict_data.put("user", data.getInt("id"));
                    Macrodistrict.saveOnProvider(context, macrodistrict_data);
                    /** ENDS MACRODISTRICT SYNC **/



                    cVVector.add(values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }



            // bulkInsert is skipped when every element failed to parse.
            if ( cVVector.size() > 0 ) {
                ContentValues[] cVArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cVArray);
                context.getContentResolver().bulkInsert(Contract.CouncilManEntry.CONTENT_URI, cVArray);
            }

        }else{
            Log.i(TAG, "NOT exist items to save");
        }
    }


    /**
     * Each page is saved on its own with one bulkInsert, so a page whose body yields a null array
     * is only logged and the other pages still save.
     */
    public static void savePagesOnProvider(final Context context, ArrayList<PageResponse> pages){
        for (PageResponse page: pages){
            JSONArray array = SyncRequest.getArrayJSONFromString(page.getBody());
            CouncilMan.saveListOnProvider(context, array);
        }
    }



    // returns a single CouncilMan from a given cursor
    public static CouncilMan fromCursor(Cursor c){
        // Column 0 (_ID) is not read, since id holds the same server value.
        CouncilMan councilMan = new CouncilMan();
        councilMan.id               = c.getInt(ID);
        councilMan.first_name       = c.getString(FIRST_NAME);
        councilMan.last_name        = c.getString(LAST_NAME);
        councilMan.email            = c.getString(EMAIL);
        councilMan.avatar           = c.getString(AVATAR);
        councilMan.bio              = c.getString(BIO);
        councilMan.town_council     = c.getInt(TOWN_COUNCIL);
        councilMan.agrupation       = c.getString(AGRUPATION);
        councilMan.macrodistrict    = c.getInt(MACRODISTRICT);
        return councilMan;
    }


    // returns a the CouncilMan where the _id = ID
    public static CouncilMan getByID(Context context, int ID){
        // Returns null when no row exists for ID. The cursor is closed before returning.
        Uri details = Contract.buildDetailUri(Contract.CouncilManEntry.CONTENT_URI,ID);
        Cursor cursor = context.getContentResolver().query( details, null, null, null, null);
        CouncilMan councilMan = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                councilMan = CouncilMan.fromCursor(cursor);
            }
            cursor.close();
        }
        return councilMan;
    }



     /**
      * Pairs collection.get(i) with type.get(i), so type needs at least as many entries as
      * collection. Each id costs one provider query, and an id with no row gives an item holding
      * null. An empty collection returns null, not an empty list.
      */
     public static ArrayList<DirectiveItem> makeDirective(final Context c, final ArrayList<Integer> collection, final ArrayList<String> type){
         ArrayList<DirectiveItem> result  = new ArrayList<>();

         for ( int i=0; i < collection.size(); i ++){
             DirectiveItem item = new DirectiveItem(CouncilMan.getByID(c, collection.get(i)), type.get(i));
             result.add(item);
         }

         return result.size() > 0  ? result: null;
     }

}
