/*
 * Holds the single attached view in a nullable field: attachView sets it, detachView clears it,
 * and checkViewAttached throws MvpViewNotAttachedException while no view is attached.
 */
package com.wellerix.todopro.ui.base

import com.wellerix.todopro.util.Extensions

open class BasePresenter<T : MvpView> : Presenter<T>, Extensions {

    var mvpView: T? = null

    override fun attachView(mvpView: T) {
        this.mvpView = mvpView
    }

    override fun detachView() {
        this.mvpView = null
    }

    fun isViewAttached() = mvpView != null

    fun checkViewAttached() {
        if (!isViewAttached()) throw MvpViewNotAttachedException()
    }

    class MvpViewNotAttachedException : RuntimeException(
        "Please call Presenter.attachView(MvpView) before requesting data to the Presenter"
    )

}
