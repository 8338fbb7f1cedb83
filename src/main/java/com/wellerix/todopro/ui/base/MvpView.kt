/*
 * Empty marker interface that bounds the view types presenters accept.
 */
package com.wellerix.todopro.ui.base

interface MvpView {

}
