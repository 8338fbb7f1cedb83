/*
 * Provides a single lazily created "Any Tag" tag with the fixed ID ANY_TAG_ID; the synchronized
 * sharedInstance makes every caller share that one object.
 */
package com.wellerix.todopro.data.model.attributes;

public final class TagAny extends Tag {
    private static TagAny _sharedInstance;
    public static final String ANY_TAG_ID = "658F2BCD-A3C0-402A-B6E1-44D70317BANY";

    private TagAny() {
        setName("Any Tag");
        setTag_id(ANY_TAG_ID);
    }

    public static synchronized TagAny sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new TagAny();
        }
        return _sharedInstance;
    }
}
