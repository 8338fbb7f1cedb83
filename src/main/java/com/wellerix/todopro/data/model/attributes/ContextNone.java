/*
 * Provides a single lazily created "No Context" context whose ID is NONE_CONTEXT_ID; the
 * synchronized sharedInstance hands back that same object on every call.
 */
package com.wellerix.todopro.data.model.attributes;

public class ContextNone extends TodoContext {
    private static ContextNone _sharedInstance;
    public static final String NONE_CONTEXT_ID = "";

    private ContextNone() {
        setName("No Context");
        setContext_id(NONE_CONTEXT_ID);
    }

    public static synchronized ContextNone sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new ContextNone();
        }
        return _sharedInstance;
    }
}
