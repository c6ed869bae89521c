/*
 * Creates and versions the local SQLite file through SQLiteOpenHelper, with all table and column
 * names taken from Contract. onCreate runs when the file is first opened and builds seven tables.
 * Each has _ID as an INTEGER PRIMARY KEY plus its own id column with no UNIQUE constraint, so rows
 * with equal id values can coexist. onUpgrade drops all seven tables and calls onCreate again, so
 * any version change discards every cached row.
 */
package com.sydetro.yopropongo.dataset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name that SQLiteOpenHelper opens in the app's private database directory.
     */
    public static final String DATABASE_NAME = "yopropongo.db";
    public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";
    /**
     * Raising this makes the next open of an existing file call onUpgrade. Lowering it hits
     * SQLiteOpenHelper's default onDowngrade, which throws.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * A null CursorFactory selects the default cursor. Nothing is opened until getReadableDatabase
     * or getWritableDatabase is first called.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * No table declares a foreign key, so creation order does not matter. A failing statement here
     * aborts the helper's transaction and leaves no tables behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column aliases the SQLite rowid, so _ID is filled automatically
        // when an insert omits it.
        db.execSQL("CREATE TABLE " + Contract.CouncilEntry.TABLE_NAME + " ("
                + Contract.CouncilEntry._ID + " INTEGER PRIMARY KEY,"
                + Contract.CouncilEntry.COLUMN_ID + " INTEGER NOT NULL,"
                + Contract.CouncilEntry.COLUMN_NAME + " TEXT NOT NULL,"
                + Contract.CouncilEntry.COLUMN_DEPARTMENT + " TEXT,"
                + Contract.CouncilEntry.COLUMN_CREATION_DATE + " DATE,"
                + Contract.CouncilEntry.COLUMN_PRESIDENT + " INTEGER,"
                + Contract.CouncilEntry.COLUMN_VICE_PRESIDENT + " INTEGER,"
                + Contract.CouncilEntry.COLUMN_SECRETARY + " INTEGER,"
                + Contract.CouncilEntry.COLUMN_VOCAL_A + " INTEGER,"
                + Contract.CouncilEntry.COLUMN_VOCAL_B + " INTEGER,"
                + Contract.CouncilEntry.COLUMN_LOGO + " TEXT "
                + ");");
        // Every commissions column is NOT NULL, so an insert missing any field fails:
        // SQLiteDatabase.insert returns -1 and insertOrThrow throws SQLiteConstraintException.
        db.execSQL("CREATE TABLE " + Contract.CommissionEntry.TABLE_NAME + " ("
                + Contract.CommissionEntry._ID + " INTEGER PRIMARY KEY,"
                + Contract.CommissionEntry.COLUMN_ID + " INTEGER NOT NULL,"
                + Contract.CommissionEntry.COLUMN_NAME + " TEXT NOT NULL,"
                + Contract.CommissionEntry.COLUMN_DESCRIPTION + " TEXT NOT NULL,"
                + Contract.CommissionEntry.COLUMN_CREATION_DATE + " DATE NOT NULL,"
                + Contract.CommissionEntry.COLUMN_TOWN_COUNCIL + " INTEGER NOT NULL,"
                + Contract.CommissionEntry.COLUMN_PRESIDENT + " INTEGER NOT NULL,"
                + Contract.CommissionEntry.COLUMN_SECRETARY + " INTEGER NOT NULL,"
                + Contract.CommissionEntry.COLUMN_VOCAL + " INTEGER NOT NULL,"
                + Contract.CommissionEntry.COLUMN_COVER + " TEXT NOT NULL "
                + ");");
        db.execSQL("CREATE TABLE " + Contract.CouncilManEntry.TABLE_NAME + " ("
                + Contract.CouncilManEntry._ID + " INTEGER PRIMARY KEY,"
                + Contract.CouncilManEntry.COLUMN_ID + " INTEGER NOT NULL,"
                + Contract.CouncilManEntry.COLUMN_FIRST_NAME + " TEXT,"
                + Contract.CouncilManEntry.COLUMN_LAST_NAME + " TEXT,"
                + Contract.CouncilManEntry.COLUMN_EMAIL + " TEXT,"
                + Contract.CouncilManEntry.COLUMN_AVATAR + " TEXT,"
                + Contract.CouncilManEntry.COLUMN_BIO + " TEXT,"
                + Contract.CouncilManEntry.COLUMN_TOWN_COUNCIL + " INTEGER,"
                + Contract.CouncilManEntry.COLUMN_AGRUPATION + " TEXT,"
                + Contract.CouncilManEntry.COLUMN_MACRODISTRICT + " INTEGER "
                + ");");
        // Unlike the other tables, even the id column here allows null. average is TEXT, while
        // views, attachs and rate are INTEGER.
        db.execSQL("CREATE TABLE " + Contract.ProposalEntry.TABLE_NAME + " ("
                + Contract.ProposalEntry._ID + " INTEGER PRIMARY KEY,"
                + Contract.ProposalEntry.COLUMN_ID + " INTEGER,"
                + Contract.ProposalEntry.COLUMN_TITLE + " TEXT,"
                + Contract.ProposalEntry.COLUMN_SUMMARY + " TEXT,"
                + Contract.ProposalEntry.COLUMN_COMMISSION + " TEXT,"
                + Contract.ProposalEntry.COLUMN_COUNCILMEN + " TEXT,"
                + Contract.ProposalEntry.COLUMN_VIEWS + " INTEGER,"
                + Contract.ProposalEntry.COLUMN_ATTACHS + " INTEGER,"
                + Contract.ProposalEntry.COLUMN_AVERAGE + " TEXT,"
                + Contract.ProposalEntry.COLUMN_RATE + " INTEGER "
                + ");");
        // All attachment fields are required. proposal is a plain integer with no foreign key, so
        // deleting a proposal row leaves its attachments in place.
        db.execSQL("CREATE TABLE " + Contract.AttachmentEntry.TABLE_NAME + " ("
                + Contract.AttachmentEntry._ID + " INTEGER PRIMARY KEY,"
                + Contract.AttachmentEntry.COLUMN_ID + " INTEGER NOT NULL,"
                + Contract.AttachmentEntry.COLUMN_NAME + " TEXT NOT NULL,"
                + Contract.AttachmentEntry.COLUMN_FILE + " TEXT NOT NULL,"
                + Contract.AttachmentEntry.COLUMN_PROPOSAL + " INTEGER NOT NULL "
                + ");");
        db.execSQL("CREATE TABLE " + Contract.LinkEntry.TABLE_NAME + " ("
                + Contract.LinkEntry._ID + " INTEGER PRIMARY KEY,"
                + Contract.LinkEntry.COLUMN_ID + " INTEGER NOT NULL,"
                + Contract.LinkEntry.COLUMN_TYPE + " TEXT,"
                + Contract.LinkEntry.COLUMN_URL + " TEXT,"
                + Contract.LinkEntry.COLUMN_USER + " INTEGER NOT NULL "
                + ");");
        db.execSQL("CREATE TABLE " + Contract.MacrodistrictEntry.TABLE_NAME + " ("
                + Contract.MacrodistrictEntry._ID + " INTEGER PRIMARY KEY,"
                + Contract.MacrodistrictEntry.COLUMN_ID + " INTEGER NOT NULL,"
                + Contract.MacrodistrictEntry.COLUMN_NAME + " TEXT,"
                + Contract.MacrodistrictEntry.COLUMN_USER + " INTEGER NOT NULL "
                + ");");
    }

    /**
     * Ignores oldVersion and newVersion, so every upgrade drops and rebuilds everything. IF EXISTS
     * keeps a drop from failing when a table was never created. A table added to onCreate also
     * needs a drop here, or the rebuild fails on CREATE TABLE for a table that still exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Contract.CouncilEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.CommissionEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.CouncilManEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.ProposalEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.AttachmentEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.LinkEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.MacrodistrictEntry.TABLE_NAME);
        // Recreates the tables only after all drops, so onCreate's CREATE TABLE statements find no
        // existing names.
        onCreate(db);
    }
}
