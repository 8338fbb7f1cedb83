// Stand-in for the Facebook SDK (its LoginManager needs a Facebook app id, which this build has not): hands login results to registered callbacks; no login runs here, so none is handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
