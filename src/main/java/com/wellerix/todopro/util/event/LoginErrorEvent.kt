package com.wellerix.todopro.util.event

/**
 * A failed sign-in or sign-up: the message to show and the screen mode it came from
 * (R.id.sign_in or R.id.sign_up).
 */
class LoginErrorEvent(val mensajeError: String?, val errorTitle: Int)
