package com.wellerix.todopro.util.event

/**
 * Empty marker event that signals a sync has failed; screens stop their loading indicator on it.
 */
class SyncErrorEvent
