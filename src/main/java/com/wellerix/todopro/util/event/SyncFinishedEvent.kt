/*
 * Event type with no fields; its class alone carries the signal.
 */
package com.wellerix.todopro.util.event

class SyncFinishedEvent
