/*
 * Parses a JSON array of comment objects into a list of Comment values, reading four string fields
 * from each object.
 */
package com.sydetro.yopropongo.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment Model.
 */

public class Comment{

    public static final String TAG = Comment.class.getSimpleName();

    public static String COLUMN_CONTENT = "content";
    public static String COLUMN_DATE = "date";
    public static String COLUMN_FULL_NAME = "full_name";
    public static String COLUMN_AVATAR = "avatar";

    public String content;
    public String date;
    public String full_name;
    public String avatar;


    //Create an array of comments from String Json
    public static ArrayList<Comment> getCommentsAsArray(String jsonString){
        // An input of [] yields an empty list. Any parse error, such as a missing field in one
        // object, discards everything and returns null, so callers must check for null.
        ArrayList<Comment> items = new ArrayList<>();
        try{
            JSONArray json = new JSONArray(jsonString);
            for(int i = 0 ; i < json.length(); i++){
                JSONObject jsonObject = json.getJSONObject(i);

                Comment comment = new Comment();

                // getString also accepts non-string values such as numbers and returns their text
                // form.
                comment.content = jsonObject.getString(COLUMN_CONTENT);
                comment.date = jsonObject.getString(COLUMN_DATE);
                comment.full_name = jsonObject.getString(COLUMN_FULL_NAME);
                comment.avatar = jsonObject.getString(COLUMN_AVATAR);

                items.add(comment);
            }
        }catch (JSONException e){
            Log.e(TAG, e.getMessage());
            items = null;
        }

        return items;
    }
}
