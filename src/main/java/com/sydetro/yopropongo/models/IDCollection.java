/*
 * Keeps a set of ids as strings, parsed from and written back to a ", "-separated string. add and
 * remove keep the list free of duplicates and sorted, and toString joins it in the same format the
 * constructor reads.
 */
package com.sydetro.yopropongo.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class IDCollection {

    ArrayList<String> list;
    String collection;

    /**
     * Splits on ", " exactly. An empty string gives an empty list, and a string without a comma
     * becomes a single element.
     */
    public IDCollection(String c){
        this.collection = c;

        if ( collection.contains(",") ) {
            String[] collections = collection.split(", ");
            this.list = new ArrayList<>(Arrays.asList(collections));
        }else if (collection.length() > 0){
            this.list = new ArrayList<>();
            list.add(collection);
        }else {
            this.list = new ArrayList<>();
        }
    }

    /**
     * Sorting compares strings, so the order is lexicographic. Starting from "3, 12", add(5) makes
     * toString give "12, 3, 5".
     */
    public void add(int item){
        if (!exist(item)) {
            list.add(String.valueOf(item));
            Collections.sort(list);
        }else{
            Log.e("COLLECTION ADD", "NO SE  AGREGO PORQUE YA EXISTE");
        }
    }

    public void remove(int item){
        if (exist(item)) {
            Log.e("COLLECTION ITEM", item+"");
            // Passing a String selects remove(Object), which deletes that value rather than the
            // element at that index.
            list.remove(String.valueOf(item));
            Collections.sort(list);
        } else {
            Log.e("COLLECTION ADD", "NO SE PUEDE REMOVER, NO EXISTE");
        }
    }

    public boolean exist(int item){
        return list.contains(String.valueOf(item));
    }

    public int size(){
        return  list.size();
    }

    public String toString(){
        StringBuilder commaSepValueBuilder= new StringBuilder();
        for (int i = 0; i < list.size(); i++){
            commaSepValueBuilder.append(list.get(i));
            if ( i != list.size()-1){
                commaSepValueBuilder.append(", ");
            }
        }
        return  commaSepValueBuilder.toString();

    }
}
