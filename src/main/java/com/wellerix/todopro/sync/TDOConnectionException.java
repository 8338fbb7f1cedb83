package com.wellerix.todopro.sync;

import com.wellerix.todopro.data.remote.TodoConnectionException;

/** The older sync code's name for a failed server call. */
public class TDOConnectionException extends TodoConnectionException {

	public TDOConnectionException(int errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}
}
