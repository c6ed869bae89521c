/*
 * Defines the content provider contract shared with DBHelper: one authority taken from the package
 * name, a base content URI, and a nested class per table. Each nested class gives its table name,
 * a URI path equal to that name, column names, a content URI, and item and directory MIME types.
 * Through BaseColumns every table also gets _ID, which DBHelper makes the local primary key,
 * alongside a separate id column. The outer helpers append a row id to a content URI and read it
 * back from a URI path.
 */
package com.sydetro.yopropongo.dataset;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.sydetro.yopropongo.Constants;

public class Contract {

    /**
     * Equal to Constants.PACKAGE_NAME, so the authority changes whenever the package constant
     * does.
     */
    public static final String CONTENT_AUTHORITY = Constants.PACKAGE_NAME;
    /**
     * A content-scheme URI with the authority and no path; each entry appends its PATH to it.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    /**
     * ContentUris.withAppendedId adds the id as a new last path segment: CouncilEntry.CONTENT_URI
     * with id 5 gives a URI whose path is councils/5.
     */
    public static Uri buildDetailUri(Uri contentUri, long id) {
        return ContentUris.withAppendedId(contentUri, id);
    }

    /**
     * Reads the second path segment, so it fits only URIs of the form table/id: for a path
     * councils/5 it returns 5. A URI with fewer than two segments throws
     * IndexOutOfBoundsException, and a non-numeric segment throws NumberFormatException.
     */
    public static long getIDFromUri(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(1));
    }

    /**
     * BaseColumns adds _ID with the value _id, which is distinct from COLUMN_ID, so each row
     * carries two identifiers: the local row key and the stored id value.
     */
    public static final class CouncilEntry implements BaseColumns {

        public static final String TABLE_NAME = "councils";

        /**
         * PATH reuses TABLE_NAME, so renaming the table also changes this entry's content URI and
         * MIME type strings.
         */
        public static final String PATH = TABLE_NAME;

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DEPARTMENT = "department";
        public static final String COLUMN_CREATION_DATE = "creation_date";
        public static final String COLUMN_PRESIDENT = "president";
        public static final String COLUMN_VICE_PRESIDENT = "vice_president";
        public static final String COLUMN_SECRETARY = "secretary";
        public static final String COLUMN_VOCAL_A = "vocal_a";
        public static final String COLUMN_VOCAL_B = "vocal_b";
        public static final String COLUMN_LOGO = "logo";

        /**
         * Built once when the class loads, by appending PATH to BASE_CONTENT_URI.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        /**
         * For example, "vnd.android.cursor.item/com.sydetro.yopropongo/councils" for a single row.
         * The dir form below covers a set of rows.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;

        public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;

        /**
         * Shortcut for Contract.buildDetailUri(CONTENT_URI, id). Only this entry has it; the other
         * entries need the two-argument form.
         */
        public static Uri buildDetailUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class CommissionEntry implements BaseColumns {

        /**
         * This exact string names both the SQLite table and the URI path. Editing it points to a
         * table that an existing version 1 database lacks, unless the version is raised so the
         * tables are rebuilt.
         */
        public static final String TABLE_NAME = "commisions";

        public static final String PATH = TABLE_NAME;

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_CREATION_DATE = "creation_date";
        public static final String COLUMN_TOWN_COUNCIL = "town_council";
        public static final String COLUMN_PRESIDENT = "president";
        public static final String COLUMN_SECRETARY = "secretary";
        public static final String COLUMN_VOCAL = "vocal";
        public static final String COLUMN_COVER = "cover";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;

        public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;
    }

    /**
     * Only COLUMN_ID is NOT NULL in DBHelper's councilmen table; every other column in that table
     * may hold null.
     */
    public static final class CouncilManEntry implements BaseColumns {

        public static final String TABLE_NAME = "councilmen";

        public static final String PATH = TABLE_NAME;

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_FIRST_NAME = "first_name";
        public static final String COLUMN_LAST_NAME = "last_name";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_AVATAR = "avatar";
        public static final String COLUMN_BIO = "bio";
        public static final String COLUMN_LINKS = "links";
        public static final String COLUMN_TOWN_COUNCIL = "town_council";
        public static final String COLUMN_AGRUPATION = "agrupation";
        public static final String COLUMN_MACRODISTRICT = "macrodistrict";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;

        public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;
    }

    /**
     * COLUMN_COMMISSION holds the plural value commissions. DBHelper stores it, like councilmen,
     * as TEXT rather than as an integer reference.
     */
    public static final class ProposalEntry implements BaseColumns {

        public static final String TABLE_NAME = "proposals";

        public static final String PATH = TABLE_NAME;

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_SUMMARY = "summary";
        public static final String COLUMN_COMMISSION = "commissions";
        public static final String COLUMN_COUNCILMEN = "councilmen";
        public static final String COLUMN_VIEWS = "views";
        public static final String COLUMN_ATTACHS = "attachs";
        public static final String COLUMN_AVERAGE = "average";
        public static final String COLUMN_RATE = "rate";
        public static final String COLUMN_ATTACHMENTS = "attachments";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;

        public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;
    }

    /**
     * COLUMN_PROPOSAL is created as a NOT NULL integer, so each stored attachment row must carry a
     * proposal value.
     */
    public static final class AttachmentEntry implements BaseColumns {

        public static final String TABLE_NAME = "attachments";

        public static final String PATH = TABLE_NAME;

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_FILE = "file";
        public static final String COLUMN_PROPOSAL = "proposal";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;

        public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;
    }

    /**
     * Like MacrodistrictEntry below, this entry has a NOT NULL integer user column, while type and
     * url may be null.
     */
    public static final class LinkEntry implements BaseColumns {

        public static final String TABLE_NAME = "links";

        public static final String PATH = TABLE_NAME;

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_USER = "user";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;

        public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;
    }

    /**
     * Has the fewest columns of any entry: id, name and user. In DBHelper's table only name is
     * allowed to be null.
     */
    public static final class MacrodistrictEntry implements BaseColumns {

        public static final String TABLE_NAME = "macrodistricts";

        public static final String PATH = TABLE_NAME;

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_USER = "user";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;

        public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/"
                + CONTENT_AUTHORITY
                + "/"
                + PATH;
    }
}
