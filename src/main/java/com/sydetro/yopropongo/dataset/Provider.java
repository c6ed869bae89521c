/*
 * Exposes the app's SQLite tables (councils, commisions, councilmen, proposals, attachments,
 * links, macrodistricts) through an Android content provider. Every entry point matches the
 * incoming URI against one static matcher, turns the match code into a table name and runs the
 * operation on a database taken from the DBHelper made in onCreate, so onCreate must run before
 * any other call. Queries accept both collection URIs and single-row URIs ending in a number,
 * while insert, bulk insert, update and delete accept only collection URIs. Each successful write
 * notifies the content resolver on the URI it received, and query cursors register on their URI so
 * they can hear those changes. Single and bulk inserts go through overridable helpers that switch
 * to replace when the values carry a special flag key.
 */
package com.sydetro.yopropongo.dataset;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

/**
 * Routes content URIs under the com.sydetro.yopropongo authority to the table of the same name and
 * keeps one DBHelper for the provider's lifetime.
 */
public class Provider extends ContentProvider {
    /**
     * Built once when the class loads and shared by every instance; it must be initialised before
     * any URI is matched, which the static initialiser guarantees.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    public static final String TAG = Provider.class.getName();

    /**
     * Each table gets a code in the hundreds for its collection URI and that code plus one for its
     * single-row URI, so 100 is councils and 101 is councils/<number>.
     */
    public static final int COUNCILS=100, COUNCILS_ID=101;
    public static final int COMMISSIONS=200, COMMISSIONS_ID=201;
    public static final int COUNCILMEN=300, COUNCILMEN_ID=301;
    public static final int PROPOSALS=400, PROPOSALS_ID=401;
    public static final int ATTACHMENTS=500, ATTACHMENTS_ID=501;
    public static final int LINKS=600, LINKS_ID=601;
    public static final int MACRODISTRICTS=700, MACRODISTRICTS_ID=701;
    /**
     * Assigned in onCreate; every query and write reads it, so calls before onCreate would hit a
     * null helper.
     */
    private DBHelper dbHelper;

    /**
     * Registers two patterns per table, a bare path for the whole table and path/# for one row; a
     * URI that fits none of them matches UriMatcher.NO_MATCH and falls to the default branch of
     * each switch.
     */
    static UriMatcher buildUriMatcher(){
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("com.sydetro.yopropongo", "councils", COUNCILS);
        // The # wildcard only matches a segment made of digits, so councils/abc does not reach
        // COUNCILS_ID.
        matcher.addURI("com.sydetro.yopropongo", "councils/#", COUNCILS_ID);
        matcher.addURI("com.sydetro.yopropongo", "commisions", COMMISSIONS);
        matcher.addURI("com.sydetro.yopropongo", "commisions/#", COMMISSIONS_ID);
        matcher.addURI("com.sydetro.yopropongo", "councilmen", COUNCILMEN);
        matcher.addURI("com.sydetro.yopropongo", "councilmen/#", COUNCILMEN_ID);
        matcher.addURI("com.sydetro.yopropongo", "proposals", PROPOSALS);
        matcher.addURI("com.sydetro.yopropongo", "proposals/#", PROPOSALS_ID);
        matcher.addURI("com.sydetro.yopropongo", "attachments", ATTACHMENTS);
        matcher.addURI("com.sydetro.yopropongo", "attachments/#", ATTACHMENTS_ID);
        matcher.addURI("com.sydetro.yopropongo", "links", LINKS);
        matcher.addURI("com.sydetro.yopropongo", "links/#", LINKS_ID);
        matcher.addURI("com.sydetro.yopropongo", "macrodistricts", MACRODISTRICTS);
        matcher.addURI("com.sydetro.yopropongo", "macrodistricts/#", MACRODISTRICTS_ID);

        return matcher;
    }

    /**
     * Returning true reports a successful start; the database itself is opened lazily later by
     * getReadableDatabase or getWritableDatabase.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DBHelper(getContext());
        return true;
    }

    /**
     * For collection URIs the caller's selection is passed through unchanged; for single-row URIs
     * it is replaced by an id filter built from the URI, and the work is delegated to
     * onQueryPerform.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Cursor retCursor;
        switch (sUriMatcher.match(uri)) {
            case COUNCILS:
                retCursor = onQueryPerform("councils", projection, selection, selectionArgs, sortOrder);
                break;
            case COUNCILS_ID:
                // The caller's selection is dropped here: for councils/42 the where clause becomes
                // id=42, with the number read back by Contract.getIDFromUri.
                retCursor = onQueryPerform("councils", projection, "id="+Contract.getIDFromUri(uri), selectionArgs, sortOrder);
                break;
            case COMMISSIONS:
                retCursor = onQueryPerform("commisions", projection, selection, selectionArgs, sortOrder);
                break;
            case COMMISSIONS_ID:
                retCursor = onQueryPerform("commisions", projection, "id="+Contract.getIDFromUri(uri), selectionArgs, sortOrder);
                break;
            case COUNCILMEN:
                retCursor = onQueryPerform("councilmen", projection, selection, selectionArgs, sortOrder);
                break;
            case COUNCILMEN_ID:
                retCursor = onQueryPerform("councilmen", projection, "id="+Contract.getIDFromUri(uri), selectionArgs, sortOrder);
                break;
            case PROPOSALS:
                retCursor = onQueryPerform("proposals", projection, selection, selectionArgs, sortOrder);
                break;
            case PROPOSALS_ID:
                retCursor = onQueryPerform("proposals", projection, "id="+Contract.getIDFromUri(uri), selectionArgs, sortOrder);
                break;
            case ATTACHMENTS:
                retCursor = onQueryPerform("attachments", projection, selection, selectionArgs, sortOrder);
                break;
            case ATTACHMENTS_ID:
                retCursor = onQueryPerform("attachments", projection, "id="+Contract.getIDFromUri(uri), selectionArgs, sortOrder);
                break;
            case LINKS:
                retCursor = onQueryPerform("links", projection, selection, selectionArgs, sortOrder);
                break;
            case LINKS_ID:
                retCursor = onQueryPerform("links", projection, "id="+Contract.getIDFromUri(uri), selectionArgs, sortOrder);
                break;
            case MACRODISTRICTS:
                retCursor = onQueryPerform("macrodistricts", projection, selection, selectionArgs, sortOrder);
                break;
            case MACRODISTRICTS_ID:
                retCursor = onQueryPerform("macrodistricts", projection, "id="+Contract.getIDFromUri(uri), selectionArgs, sortOrder);
                break;
            // Unmatched URIs, including NO_MATCH, fail here before any database work is done.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Registering the request URI means a later notifyChange on that URI from insert, update,
        // delete or bulkInsert lets observers of this cursor re-query.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    /**
     * Returns a vnd.android.cursor.dir type for a collection URI and a vnd.android.cursor.item
     * type for a single-row URI, both ending in the table path.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (sUriMatcher.match(uri)) {
            case COUNCILS:
                type =  "vnd.android.cursor.dir/com.sydetro.yopropongo/councils";
                break;
            case COUNCILS_ID:
                type =  "vnd.android.cursor.item/com.sydetro.yopropongo/councils";
                break;
            case COMMISSIONS:
                type =  "vnd.android.cursor.dir/com.sydetro.yopropongo/commisions";
                break;
            case COMMISSIONS_ID:
                type =  "vnd.android.cursor.item/com.sydetro.yopropongo/commisions";
                break;
            case COUNCILMEN:
                type =  "vnd.android.cursor.dir/com.sydetro.yopropongo/councilmen";
                break;
            case COUNCILMEN_ID:
                type =  "vnd.android.cursor.item/com.sydetro.yopropongo/councilmen";
                break;
            case PROPOSALS:
                type =  "vnd.android.cursor.dir/com.sydetro.yopropongo/proposals";
                break;
            case PROPOSALS_ID:
                type =  "vnd.android.cursor.item/com.sydetro.yopropongo/proposals";
                break;
            case ATTACHMENTS:
                type =  "vnd.android.cursor.dir/com.sydetro.yopropongo/attachments";
                break;
            case ATTACHMENTS_ID:
                type =  "vnd.android.cursor.item/com.sydetro.yopropongo/attachments";
                break;
            case LINKS:
                type =  "vnd.android.cursor.dir/com.sydetro.yopropongo/links";
                break;
            case LINKS_ID:
                type =  "vnd.android.cursor.item/com.sydetro.yopropongo/links";
                break;
            case MACRODISTRICTS:
                type =  "vnd.android.cursor.dir/com.sydetro.yopropongo/macrodistricts";
                break;
            case MACRODISTRICTS_ID:
                type =  "vnd.android.cursor.item/com.sydetro.yopropongo/macrodistricts";
                break;
            // Unlike the other entry points this one reports unknown URIs with
            // IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return type;
    }

    /**
     * Only collection URIs are accepted; a single-row URI such as proposals/5 has no case and
     * throws. The new row's URI comes from onInsertPerform, which throws instead of returning when
     * the insert fails.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri newUri;
        switch(match) {
            case COUNCILS:
                newUri = onInsertPerform(uri, db, "councils", values);
                break;
            case COMMISSIONS:
                newUri = onInsertPerform(uri, db, "commisions", values);
                break;
            case COUNCILMEN:
                newUri = onInsertPerform(uri, db, "councilmen", values);
                break;
            case PROPOSALS:
                newUri = onInsertPerform(uri, db, "proposals", values);
                break;
            case ATTACHMENTS:
                newUri = onInsertPerform(uri, db, "attachments", values);
                break;
            case LINKS:
                newUri = onInsertPerform(uri, db, "links", values);
                break;
            case MACRODISTRICTS:
                newUri = onInsertPerform(uri, db, "macrodistricts", values);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Reached only after a successful insert, because onInsertPerform throws on failure;
        // observers of the collection URI are told to refresh.
        getContext().getContentResolver().notifyChange(uri, null);
        return newUri;
    }

    /**
     * Deletes rows of the matched table by the caller's selection; single-row URIs are not
     * accepted here.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsDeleted;
        // A where clause of 1 matches every row, so a null selection empties the table while
        // SQLiteDatabase.delete still reports how many rows went.
        if (selection == null) {
            selection = "1";
        }
        switch (match) {
            case COUNCILS:
                rowsDeleted = db.delete("councils", selection, selectionArgs);
                break;
            case COMMISSIONS:
                rowsDeleted = db.delete("commisions", selection, selectionArgs);
                break;
            case COUNCILMEN:
                rowsDeleted = db.delete("councilmen", selection, selectionArgs);
                break;
            case PROPOSALS:
                rowsDeleted = db.delete("proposals", selection, selectionArgs);
                break;
            case ATTACHMENTS:
                rowsDeleted = db.delete("attachments", selection, selectionArgs);
                break;
            case LINKS:
                rowsDeleted = db.delete("links", selection, selectionArgs);
                break;
            case MACRODISTRICTS:
                rowsDeleted = db.delete("macrodistricts", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Observers are notified only when something was actually removed, so deleting from an
        // empty table stays silent.
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * Applies values to the rows of the matched table chosen by the caller's selection; a null
     * selection is passed to SQLiteDatabase.update as is, which updates every row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsUpdated;
        switch (match) {
            case COUNCILS:
                rowsUpdated = db.update("councils", values, selection, selectionArgs);
                break;
            case COMMISSIONS:
                rowsUpdated = db.update("commisions", values, selection, selectionArgs);
                break;
            case COUNCILMEN:
                rowsUpdated = db.update("councilmen", values, selection, selectionArgs);
                break;
            case PROPOSALS:
                rowsUpdated = db.update("proposals", values, selection, selectionArgs);
                break;
            case ATTACHMENTS:
                rowsUpdated = db.update("attachments", values, selection, selectionArgs);
                break;
            case LINKS:
                rowsUpdated = db.update("links", values, selection, selectionArgs);
                break;
            case MACRODISTRICTS:
                rowsUpdated = db.update("macrodistricts", values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Same rule as delete: no notification when no row changed.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Inserts every entry of the array into the matched table inside one transaction through
     * onBulkInsertPerform and returns how many inserts succeeded.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        int affectedRows;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case COUNCILS:
                affectedRows = onBulkInsertPerform(db, "councils", valuesArray);
                break;
            case COMMISSIONS:
                affectedRows = onBulkInsertPerform(db, "commisions", valuesArray);
                break;
            case COUNCILMEN:
                affectedRows = onBulkInsertPerform(db, "councilmen", valuesArray);
                break;
            case PROPOSALS:
                affectedRows = onBulkInsertPerform(db, "proposals", valuesArray);
                break;
            case ATTACHMENTS:
                affectedRows = onBulkInsertPerform(db, "attachments", valuesArray);
                break;
            case LINKS:
                affectedRows = onBulkInsertPerform(db, "links", valuesArray);
                break;
            case MACRODISTRICTS:
                affectedRows = onBulkInsertPerform(db, "macrodistricts", valuesArray);
                break;
            // Unknown URIs are handed to the base ContentProvider behaviour and the method returns
            // early, skipping the notification below.
            default:
                affectedRows = super.bulkInsert(uri, valuesArray);
                return affectedRows;
        }
        // Sent even when the count is zero, since the transaction itself completed.
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    /**
     * Este método puede ser sobrescrito para realizar la función de consulta en la base de datos.
     */
    public Cursor onQueryPerform(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        // Grouping and having are always null, so callers can only filter, project and sort.
        return dbHelper.getReadableDatabase().query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Este método puede ser sobrescrito para realizar la acción de inserción en la base de datos.
     */
    public Uri onInsertPerform(Uri uri, SQLiteDatabase db, String tableName, ContentValues values){
        long _id;
        boolean replace = false;
        // Este es un valor especial usado para indicar si una operación de inserción debe ser traducida automáticamente
        // a una operación de reemplazo y, lo hace similar a INSERT OR REPLACE (INSERTAR O REMPLAZAR).
        if(values.containsKey("__sql_insert_or_replace__")){
            // The flag is read before the copy so its value survives; later steps only see the
            // copied values.
            replace = values.getAsBoolean("__sql_insert_or_replace__");
            // Copying first keeps the caller's ContentValues untouched while the flag key is
            // removed, so the key never reaches SQLite as a column name.
            values = new ContentValues(values);
            values.remove("__sql_insert_or_replace__");
        }
        // replace deletes a row that would break a unique constraint and then inserts, whereas
        // insert leaves the existing row and reports failure.
        if (replace) {
            _id = db.replace(tableName, null, values);
        } else {
            _id = db.insert(tableName, null, values);
        }
        // Both insert and replace return -1 on failure; any row id of zero or below throws, and a
        // row id of 7 becomes Contract.buildDetailUri(uri, 7).
        if ( _id > 0 ) {
            return Contract.buildDetailUri(uri, _id);
        } else {
            throw new android.database.SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * Este método puede ser sobrescrito para realizar la acción de inserción masiva en la base de datos.
     */
    public int onBulkInsertPerform(SQLiteDatabase db, String tableName, ContentValues[] valuesArray){
        // Holds the row id of the latest insert or replace, checked once per item.
        long _id;
        int affectedRows = 0;
        // One transaction wraps the whole batch so the rows are written together and either all
        // commit or, on an exception, all roll back.
        db.beginTransaction();
        try {
            // Each item is handled like onInsertPerform, including its own insert-or-replace flag,
            // but a failed row is skipped rather than thrown.
            for (ContentValues item : valuesArray) {
                boolean replace = false;
                // Este es un valor especial usado para indicar si una operación de inserción debe ser traducida automáticamente
                // a una operación de reemplazo y, lo hace similar a INSERT OR REPLACE (INSERTAR O REMPLAZAR).
                if(item.containsKey("__sql_insert_or_replace__")){
                    replace = item.getAsBoolean("__sql_insert_or_replace__");
                    // Reassigning the loop variable only swaps in a copy for this iteration; the
                    // array element the caller passed is not modified.
                    item = new ContentValues(item);
                    item.remove("__sql_insert_or_replace__");
                }
                if (replace) {
                    _id = db.replace(tableName, null, item);
                } else {
                    _id = db.insert(tableName, null, item);
                }
                // Only rows SQLite accepted are counted, so three items with one rejected insert
                // return 2.
                if (_id != -1) {
                    affectedRows++;
                }
            }
            // Marks the batch for commit only when the loop finished without an exception.
            db.setTransactionSuccessful();
        } finally {
            // Runs on every path: it commits if setTransactionSuccessful was reached and otherwise
            // rolls the batch back before the exception propagates.
            db.endTransaction();
        }
        return affectedRows;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void shutdown() {
        dbHelper.close();
        super.shutdown();
    }
}
