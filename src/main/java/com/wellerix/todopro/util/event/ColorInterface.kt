package com.wellerix.todopro.util.event

/**
 * Implemented by activities hosting ColorPalFragment; receives the colour the user picked.
 */
interface ColorInterface {
    fun color(color: Int)
}
