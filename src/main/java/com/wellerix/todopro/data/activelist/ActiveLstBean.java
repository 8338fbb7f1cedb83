package com.wellerix.todopro.data.activelist;

/**
 * A row of the active-list table: a list hidden from the lists screen. The name holds the list
 * id.
 */
public class ActiveLstBean {

    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
