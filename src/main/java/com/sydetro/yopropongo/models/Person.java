/*
 * Holds a person's id and full name, defaulting to 0 and null.
 */
package com.sydetro.yopropongo.models;

public class Person {

    public int id;
    public String full_name;

    public Person() {
        this.id = 0;
        this.full_name = null;
    }

}
