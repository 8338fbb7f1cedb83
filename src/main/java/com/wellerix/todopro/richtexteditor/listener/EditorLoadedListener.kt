package com.wellerix.todopro.richtexteditor.listener

/**
 * Implemented by whoever needs to know when the rich text editor is ready.
 */
interface EditorLoadedListener {

    /**
     * Called after editor has finished loading
     */
    fun editorLoaded()

}
