// Stand-in for the Facebook SDK (its LoginManager needs a Facebook app id, which this build has not): what a login ends in.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
