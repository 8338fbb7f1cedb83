/*
 * Declares attaching a view of type V and later detaching it.
 */
package com.wellerix.todopro.ui.base

interface Presenter<in V : MvpView> {

    fun attachView(mvpView: V)

    fun detachView()
}
