/*
 * Provides a single lazily created "All" context with the fixed ID ALL_CONTEXT_ID; sharedInstance
 * is synchronized, so concurrent first calls still build only one object.
 */
package com.wellerix.todopro.data.model.attributes;

public class ContextAll extends TodoContext {
    private static ContextAll _sharedInstance;
    public static final String ALL_CONTEXT_ID = "59FB1E4B-0E22-4DDB-9944-5AC87FC48ALL";

    private ContextAll() {
        setName("All");
        setContext_id(ALL_CONTEXT_ID);
    }

    public static synchronized ContextAll sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new ContextAll();
        }
        return _sharedInstance;
    }
}
