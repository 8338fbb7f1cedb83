/*
 * Provides a single lazily created "No Tag" tag with the fixed ID NONE_TAG_ID; the synchronized
 * sharedInstance makes every caller share that one object.
 */
package com.wellerix.todopro.data.model.attributes;

public final class TagNone extends Tag {
    private static TagNone _sharedInstance;
    public static final String NONE_TAG_ID = "E64B548B-5760-45B0-B40A-2F08161FNONE";

    private TagNone() {
        setName("No Tag");
        setTag_id(NONE_TAG_ID);
    }

    public static synchronized TagNone sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new TagNone();
        }
        return _sharedInstance;
    }
}
