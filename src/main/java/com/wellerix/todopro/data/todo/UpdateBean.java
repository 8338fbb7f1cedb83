package com.wellerix.todopro.data.todo;

/**
 * A row of UpdateOldDatabase's table: an update id and its value.
 */
public class UpdateBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
