package com.wellerix.todopro.data.model;

/**
 * A default due date choice: its label and its stored value ("0" to "8").
 */
public class DueDate {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
