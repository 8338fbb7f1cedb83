/*
 * Adds nothing to ListEditBaseMvpView and serves as the view type for this screen.
 */
package com.wellerix.todopro.ui.listaddedit.regular

import com.wellerix.todopro.ui.listaddedit.base.ListEditBaseMvpView

interface ListEditMvpView: ListEditBaseMvpView {
}
