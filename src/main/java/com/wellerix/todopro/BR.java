package com.wellerix.todopro;

/**
 * Stand-in for the data binding generated BR class.
 */
@SuppressWarnings("all")
public class BR {
    /**
     * Only the catch-all id exists, so bindings can refer to no individual variable.
     */
    public static final int _all = 0;
}
