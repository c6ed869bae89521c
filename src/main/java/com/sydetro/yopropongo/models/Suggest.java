/*
 * Holds a suggestion with its proposer and receiver, content, attachments, validity flag and type.
 */
package com.sydetro.yopropongo.models;

import java.util.ArrayList;

public class Suggest {

    public int id;
    public Person proposer;
    public Person receiver;
    public String title;
    public String summary;
    public ArrayList<Attachment> attachments;
    public boolean is_valid;
    public String type;

}
