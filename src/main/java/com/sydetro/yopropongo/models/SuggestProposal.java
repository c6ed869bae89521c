/*
 * Holds a draft proposal's title, summary and target councilman id, starting as null, null and
 * zero.
 */
package com.sydetro.yopropongo.models;

public class SuggestProposal {

    public  SuggestProposal() {
        this.title             = null;
        this.summary           = null;
        this.for_councilman    = 0;
    }

    public String title;
    public String summary;
    public int for_councilman;

}
