package com.wellerix.todopro.util.event

/**
 * A relative date picked in the two number pickers: key is the unit position and value the
 * amount position, both counted from 1.
 */
class DateRelativeEvent(val key: Int, val value: Int)
