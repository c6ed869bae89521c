/*
 * Holds a user's profile as plain public fields. getFullName joins first and last name with a
 * space, giving "null null" when neither is set.
 */
package com.sydetro.yopropongo.models;

public class User {

    public int id;
    public String username;
    public String email;
    public String first_name;
    public String last_name;
    public String about;
    public boolean is_councilman;

    public String birth_date;
    public String gender;
    public String avatar;
    public boolean is_active;

    public String viewed_proposals;
    public String favorited_proposals;




    public String getFullName(){return  this.first_name + " " + this.last_name;}

}
