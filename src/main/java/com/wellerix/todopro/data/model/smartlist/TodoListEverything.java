/*
 * A single built-in smart list with the fixed list_id ALL_LIST_ID, a localized name, and the app's
 * primary color in place of the random one from SmartList. Only sharedInstance creates it, lazily,
 * from the app context, and isSpecialItem reports true.
 */
package com.wellerix.todopro.data.model.smartlist;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.util.ColorFactory;

public class TodoListEverything extends SmartList {
    private TodoListEverything(Context context){
        super();

        this.setName(context.getString(R.string.everything));
        // Replaces the random UUID set by super(), so the ID is the same on every run.
        this.setList_id(ALL_LIST_ID);

        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        ColorFactory factory = ColorFactory.INSTANCE;
        String colorStr = factory.getColorString(color);

        this.setColor(colorStr);
    }

    static public final String ColorDefault = "49,158,244";

    static final public String ALL_LIST_ID = "9F6338F5-94C7-4B04-8E24-8F829F829ALL";

    static private TodoListEverything _sharedInstance;
    /**
     * Synchronized so concurrent first calls create only one instance. Name and color are read
     * once, at creation, and keep those values afterwards.
     */
    synchronized static public TodoListEverything sharedInstance() {

        if (_sharedInstance == null) {
            _sharedInstance = new TodoListEverything(TodoApp.getContext());
        }
        return _sharedInstance;
    }

    @Override
    public boolean isSpecialItem(){
        return true;
    }
}
