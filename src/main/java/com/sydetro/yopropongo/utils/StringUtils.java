/*
 * Holds static string helpers: an MD5 hex digest, date reformatting, joining, building an OR
 * selection, and adding an ID to a collection string. Date helpers give "" when parsing fails.
 */
package com.sydetro.yopropongo.utils;

import com.sydetro.yopropongo.models.IDCollection;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
    private static String TAG = StringUtils.class.getSimpleName();
    public static String DB_DATE_FORMAT = "yyyy-MM-dd";
    public static String HUMAN_DATE_FORMAT = "dd, MMM yyyy";
    public static String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Generate MD5 hex string for the given chain
     */
    public static String getMD5FromString(final String chain) {

        String md5 = "";
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across devices.
            md.update(chain.getBytes());
            byte byteData[] = md.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff stops negative bytes from sign-extending. The padding turns a
                // byte of 0x0a into "0a", so 16 digest bytes give 32 hex characters.
                String hex = Integer.toHexString(0xff & byteData[i]);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns a fixed marker string rather than throwing when MD5 is unavailable.
            md5 = "----:Nothing:----";
        }

        return md5;
    }

    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        String outputDate = "";
        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());

        try {
            // A parse failure leaves outputDate as "", so callers get an empty string rather than
            // an exception.
            Date date = df_input.parse(inputDate);
            outputDate = df_output.format(date);

        } catch (ParseException e) {}

        return outputDate;
    }

    public static String getHumanDate(String inputDate){

        return formateDateFromstring(DB_DATE_FORMAT, HUMAN_DATE_FORMAT, inputDate);
    }

    /**
     * The separator goes only between items; an empty array gives "".
     */
    public static String joinStr(String[] aArr, String sSep)
    {
        StringBuilder sbStr = new StringBuilder();
        for (int i = 0; i < aArr.length; i++) {
            if (i > 0){
                sbStr.append(sSep);
            }
            sbStr.append(aArr[i]);
        }
        return sbStr.toString();
    }

    public static String selectionFromString(String column, String chain){
        String selection = null;

        // Only input with a comma produces a selection; a single ID such as "5" returns null.
        if (chain.length() > 0 && chain.contains(",")) {

            String[] arrStr = chain.replaceAll("\\s", "").split(",");
            String sepOut = column + "=";
            String sepInn = " OR " + sepOut;

            // With column "id" and chain "1, 2", whitespace is removed and the result is "id=1 OR
            // id=2".
            selection = sepOut + joinStr(arrStr, sepInn);
        }

        return selection;
    }

    public static String addIDtoCollection (String collection, int id) {

        // Parses the string into an IDCollection, adds the ID, and serializes it back with
        // toString.
        IDCollection ids = new IDCollection(collection);
        ids.add(id);

        return ids.toString();
    }
}
