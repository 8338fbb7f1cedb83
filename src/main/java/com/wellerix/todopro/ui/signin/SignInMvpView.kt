/*
 * Declares the callbacks a sign-in presenter uses to drive its screen: progress, errors, switching
 * between sign-in and sign-up, success, and an incomplete profile.
 */
package com.wellerix.todopro.ui.signin

import com.wellerix.todopro.ui.base.MvpView

interface SignInMvpView : MvpView {
    fun showProgress(visible: Boolean, error: Throwable? = null)
    fun showProgress(value: String)
    fun showError(code: Int, message: String)
    fun hideProgressBar()
    fun showProgressBar()
    fun showSignIn()
    fun showSignUp()
    fun showSuccess()
    fun showError()
    fun showSignProgress()
    fun hideSignProgress()
    fun showError(messageTitle: Int, message: Int)
    fun onProfileIncomplete()
}
