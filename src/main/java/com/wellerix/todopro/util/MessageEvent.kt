package com.wellerix.todopro.util

/**
 * Sticky EventBus event carrying a short message, e.g. "loginSuccess" after a sign-in sync.
 */
class MessageEvent(val message: String)
