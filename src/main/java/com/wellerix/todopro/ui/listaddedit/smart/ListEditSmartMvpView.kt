/*
 * Marker view contract for the smart-list editor, adding nothing to MvpView.
 */
package com.wellerix.todopro.ui.listaddedit.smart

import com.wellerix.todopro.ui.base.MvpView

interface ListEditSmartMvpView : MvpView {

}
