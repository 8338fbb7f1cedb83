/*
 * Shows a color palette whose right-side swatch starts from the int passed under the
 * "ColorPallete" argument, and lets the user fetch a custom color from ColorPickerActivity. A
 * request for more colors, from the palette listener (moreColors) or from the presenter view
 * contract (navigateToColorPicker), is first gated by PayCheckActivity.showWhatsNeeded, and the
 * picker is only launched when that returns false. The picked color returns through
 * onActivityResult under request code 2 and goes to the presenter, the palette swatch and the host
 * activity, in that order. The host activity must implement ColorInterface, because onAttach casts
 * it and the result path calls it unconditionally.
 */
package com.wellerix.todopro.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.listaddedit.attributes.ColorPallete;
import com.wellerix.todopro.ui.listaddedit.attributes.ColorPickerActivity;
import com.wellerix.todopro.ui.listaddedit.base.ListEditBaseMvpView;
import com.wellerix.todopro.ui.listaddedit.smart.ListEditSmartMvpView;
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartEditPresenter;
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity;
import com.wellerix.todopro.util.Constants;
import com.wellerix.todopro.util.event.ColorInterface;

public class ColorPalFragment extends Fragment implements ColorPallete.Listener, ListEditSmartMvpView, ListEditBaseMvpView {

    private View view;
    public ColorPallete colorPalleteW;
    private ListSmartEditPresenter mPresenter;
    /**
     * Host activity cast in onAttach; it must be set before a picker result arrives, since
     * onActivityResult calls it without a null check.
     */
    private ColorInterface colorListener;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.color_pal_fragment,container,false);
        // A new presenter is made each time the view is created; in this class it only receives
        // the picked color.
        mPresenter = new ListSmartEditPresenter();

        // Stays 0 when the fragment was created without an arguments bundle.
        int color = 0;
        if ( getArguments() != null) {
            // Bundle.getInt also yields 0 when the bundle exists but lacks the "ColorPallete" key.
            color = getArguments().getInt("ColorPallete");
        }

        colorPalleteW = (ColorPallete) view.findViewById(R.id.colorPallete2);
        colorPalleteW.setRightSideColor(color);

        // Registers this fragment as the palette's ColorPallete.Listener, which is how moreColors
        // gets called.
        colorPalleteW.onSelectMoreListener(this);


        return view;
    }

    @Override
    public void moreColors() {
        // The picker opens only when showWhatsNeeded returns false; the arguments true and 1 are
        // passed as they stand.
        if (!PayCheckActivity.showWhatsNeeded(getActivity(), true, 1)) {
            Intent colorPickerIntent = new Intent(getActivity(), ColorPickerActivity.class);
            // With CLEAR_TOP, an existing ColorPickerActivity in the task is brought forward and
            // the activities above it are finished instead of stacking a new copy.
            colorPickerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code must match the case handled in onActivityResult, or the picked
            // color is never applied.
            startActivityForResult(colorPickerIntent, Constants.RC_COLOR_PICK);
        }
    }

    @Override
    public void setColors(int newColor) {
        Log.i("Tag", "" );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, so data is only read when the picker reported
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // color picker result
                case Constants.RC_COLOR_PICK:
                    // EXTRA_COLOR is read with a default of 0, and the same value feeds the
                    // presenter, the swatch and the host listener.
                    mPresenter.setColor(data.getIntExtra(Constants.EXTRA_COLOR, 0));
                    colorPalleteW.setRightSideColor(data.getIntExtra(Constants.EXTRA_COLOR, 0));
                    colorListener.color(data.getIntExtra(Constants.EXTRA_COLOR,0));
                    break;
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            colorListener = (ColorInterface) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity's description so the failing host is identifiable; the
            // message text is kept as written.
            throw new ClassCastException(activity.toString() + " must implement onSomeEventListener");
        }
    }

    @Override
    public void disableNameField() {
        Log.i("Tag", "" );
    }

    @Override
    public void focusOnName(int newPosition, int oldPosition) {
        Log.i("Tag", "" );
    }

    @Override
    public void hideFilterButton() {
        Log.i("Tag", "" );
    }

    @Override
    public void navigateToColorPicker() {
        // Same pay check and launch sequence as moreColors, so both entry points produce a result
        // under request code 2.
        if (!PayCheckActivity.showWhatsNeeded(getActivity(), true, 1)) {
            Intent colorPickerIntent = new Intent(getActivity(), ColorPickerActivity.class);
            colorPickerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(colorPickerIntent, Constants.RC_COLOR_PICK);
        }
    }

    @Override
    public void navigateToDueDatePicker() {
        Log.i("Tag", "" );
    }

    @Override
    public void navigateToEmailNotifs() {
        Log.i("Tag", "" );
    }

    @Override
    public void navigateToFilterPicker() {Log.i("Tag", "" );
    }

    @Override
    public void navigateToIconPicker() {
        Log.i("Tag", "" );
    }

    @Override
    public void navigateToMembers() {
        Log.i("Tag", "" );
    }

    @Override
    public void navigateToSortTypePicker() {
        Log.i("Tag", "" );
    }

    @Override
    public void navigateToTasks(boolean b) {
        Log.i("Tag", "" );
    }

    @Override
    public void restartWith(String s) {
        Log.i("Tag", "" );
    }

    @Override
    public void showColor(int i) {
        Log.i("Tag", "" );
    }

    @Override
    public void showCompletedTasksCount(int i) {
        Log.i("Tag", "" );
    }

    @Override
    public void showDefaultDueDate(int i) {
        Log.i("Tag", "" );
    }

    @Override
    public void showExcludedLists(int i) {
        Log.i("Tag", "" );
    }

    @Override
    public void showIncludeCompleted(String s) {
        Log.i("Tag", "" );
    }

    @Override
    public void showFilters(String s) {
        Log.i("Tag", "" );
    }

    @Override
    public void showIcon(String s) {
        Log.i("Tag", "" );
    }

    @Override
    public void showListNamesToggle(boolean b) {
        Log.i("Tag", "" );
    }

    @Override
    public void showMemberCount(int i) {
        Log.i("Tag", "" );
    }

    @Override
    public void showName(String s) {
        Log.i("Tag", "" );
    }

    @Override
    public void showParentForTasks(String s, String s1) {
        Log.i("Tag", "" );
    }

    @Override
    public void showProgress() {
        Log.i("Tag", "" );
    }

    @Override
    public void showRestoreButton() {
        Log.i("Tag", "" );
    }

    @Override
    public void showSortType(int i) {
        Log.i("Tag", "" );
    }

    @Override
    public void showStartDatesToggle(boolean b) {
        Log.i("Tag", "" );
    }

    @Override
    public void showSubtasksToggle(boolean b) {
        Log.i("Tag", "" );
    }

    @Override
    public void showSuccess() {
        Log.i("Tag", "" );
    }

    @Override
    public void showTaskCount(int i, int i1) {
        Log.i("Tag", "" );
    }

    @Override
    public void showMemberSuccess() {
        Log.i("Tag", "" );
    }

}
