/*
 * Fits Anko's async-block function type; when invoked it asks the shared WebService instance to
 * wipe all sync and database data.
 */
package com.wellerix.todopro.util.helper

import com.wellerix.todopro.data.remote.WebService
import org.jetbrains.anko.AnkoAsyncContext

object SyncHelperDeleteSession : (AnkoAsyncContext<SyncHelper>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<SyncHelper>) {
        val webService = WebService.getInstance()
        webService.wipeAllSyncAndDBData()
    }
}
