// Stand-in for the Facebook SDK (its LoginManager needs a Facebook app id, which this build has not): a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
