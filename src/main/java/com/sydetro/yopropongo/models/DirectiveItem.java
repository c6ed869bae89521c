package com.sydetro.yopropongo.models;

/**
 * A councilman with the seat he holds, as CouncilMan.makeDirective pairs them.
 */
public class DirectiveItem {

    public CouncilMan councilMan;
    public String type;

    public DirectiveItem(CouncilMan councilMan, String type) {
        this.councilMan = councilMan;
        this.type = type;
    }
}
