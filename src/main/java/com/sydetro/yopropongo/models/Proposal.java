/*
 * Models a proposal stored in the content provider. saveListOnProvider turns server JSON arrays
 * into proposal rows and saves each proposal's attachments through Attachment. savePagesOnProvider
 * applies that to every fetched page, and fromCursor and getByID read rows back by column
 * position. pullToRefresh fetches all proposal pages on a background thread, stores them, then
 * notifies the fragment on the main thread.
 */
package com.sydetro.yopropongo.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.sydetro.yopropongo.dataset.Contract;
import com.sydetro.yopropongo.networking.SyncRequest;
import com.sydetro.yopropongo.networking.callbacks.ProposalCallbacks;
import com.sydetro.yopropongo.networking.responses.PageResponse;
import com.sydetro.yopropongo.utils.SessionManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Proposal {

    public static final String TAG = Proposal.class.getSimpleName();


    public int id;

    public String title;
    public String summary;
    public String commissions;
    public String councilmen;
    public int views;
    public int rate;
    public double average;
    public int attachs;

    /**
     * Cursor column positions used by fromCursor. They follow the provider's column order, not the
     * order saveListOnProvider puts values: attachs is column 7 though it is put last.
     */
    public static int _ID   = 0;
    public static int ID    = 1;
    public static int TITLE = 2;
    public static int SUMMARY = 3;
    public static int COMMISSIONS = 4;
    public static int COUNCILMEN = 5;
    public static int VIEWS = 6;
    public static int ATTACHS = 7;
    public static int AVERAGE = 8;
    public static int RATE = 9;





    /**
     * Builds one ContentValues per JSON element and writes them all with one bulkInsert, while
     * attachments are saved right away for each element. A JSONException drops only that
     * proposal's row, so attachments saved before the failure remain. Unlike CouncilMan, a null or
     * empty array does nothing and logs nothing.
     */
    public static void saveListOnProvider(final Context context, final JSONArray array){
        // Insert the new proposals information into the database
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


                    // _id and id both take the server id, so a re-sync replaces the existing row.
                    values.put("_id", data.getInt("id"));
                    values.put("id", data.getInt("id"));
                    values.put("title", data.getString("title"));
                    values.put("summary", data.getString("summary"));
                    values.put("commissions", data.getString("commissions"));
                    values.put("councilmen", data.getString("councilmen"));
                    values.put("views", data.getInt("views"));
                    values.put("average", data.getDouble("average"));
                    values.put("rate", data.getInt("rate"));


                    /** BEGINS ATTACHMENTS SYNC **/

                    int proposal_id = data.getInt("id");
                    // Attachments are written before their proposal row, which is only inserted
                    // after the loop ends.
                    JSONArray attachments_array = data.getJSONArray("attachments");
                    Attachment.saveListOnProvider(context, attachments_array, proposal_id);

                    // attachs stores only the attachment count; three attachment objects give 3.
                    values.put("attachs", attachments_array.length());

                    /** ENDS ATTACHMENTS SYNC **/

                    cVVector.add(values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ( cVVector.size() > 0 ) {
                ContentValues[] cVArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cVArray);
                context.getContentResolver().bulkInsert(Contract.ProposalEntry.CONTENT_URI, cVArray);
            }

        }
    }


    /**
     * Each page is parsed and saved on its own, with one bulkInsert per page. A page that parses
     * to null is skipped by saveListOnProvider's null check.
     */
    public static void savePagesOnProvider(final Context context, ArrayList<PageResponse> pages){
        for (PageResponse page: pages){
            JSONArray array = SyncRequest.getArrayJSONFromString(page.getBody());
            Proposal.saveListOnProvider(context, array);
        }
    }





    // returns a single Proposal from a given cursor
    public static Proposal fromCursor(Cursor c){
        // Column 0 (_ID) is not read, since id carries the same server value.
        Proposal proposal = new Proposal();
        proposal.id         = c.getInt(Proposal.ID);
        proposal.title      = c.getString(Proposal.TITLE);
        proposal.summary    = c.getString(Proposal.SUMMARY);
        proposal.commissions = c.getString(Proposal.COMMISSIONS);
        proposal.councilmen = c.getString(Proposal.COUNCILMEN);
        proposal.views      = c.getInt(Proposal.VIEWS);
        proposal.attachs    = c.getInt(Proposal.ATTACHS);
        proposal.average    = c.getDouble(Proposal.AVERAGE);
        proposal.rate       = c.getInt(Proposal.RATE);
        return proposal;
    }


    // returns a the ProposalEntry where the _id = ID
    public static Proposal getByID(Context context, int ID){
        Uri details = Contract.buildDetailUri(Contract.ProposalEntry.CONTENT_URI,ID);
        Cursor cursor = context.getContentResolver().query( details, null, null, null, null);
        Proposal proposal = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                proposal = Proposal.fromCursor(cursor);
            }
            cursor.close();
        }
        return proposal;
    }



    /**
     * fragment must implement ProposalCallbacks.pullToRefresh, or the cast in onPostExecute throws
     * ClassCastException after the data is saved. The callback fires whether or not any page
     * loaded.
     */
    public static void pullToRefresh(final Fragment fragment, final Context context){

        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                SessionManager session = new SessionManager(context);
                Hashtable<String, String> headers = null;
                // Requests carry an Authorization signature only for a logged-in session.
                // Otherwise headers stay null and no signature is sent.
                if (session.isLoggedIn()) {
                    headers = new Hashtable<>();
                    headers.put("Authorization", session.makeSignature());
                }
                ArrayList<PageResponse> pages = SyncRequest.loadPaginatedRequests("https://civic-portal.example/api/councils/proposals/", headers, null);
                // Saving runs in doInBackground, off the main thread, because it does provider
                // writes for every page.
                Proposal.savePagesOnProvider(context, pages);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                ((ProposalCallbacks.pullToRefresh) fragment).onPullToRefreshFinished();
            }
        };
        task.execute();

    }



}
