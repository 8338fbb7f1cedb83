package com.wellerix.todopro.signin;

import android.app.Activity;

import com.wellerix.todopro.UiSteps;

import org.robolectric.RuntimeEnvironment;

/** The user's side of the sign-in, payment, onboarding and reminder jobs: screens started, results handed back. */
public final class Screens extends UiSteps {

    private Screens() {
    }

    /** Opens the program's launcher screen as Android does from the home screen (what it starts next stays unopened). */
    public static Activity launcher() throws Exception {
        return build(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }
}
