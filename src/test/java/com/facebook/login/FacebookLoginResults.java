/*
 * Each answer reads back the LoginClient.Request that the login stored in the started Intent, so
 * the result matches that request. It then wraps a token or error Result in a Bundle under
 * LoginFragment.RESULT_KEY. The token answer builds its AccessToken from the request's application
 * id and permissions, which lets a test check that the configured app id comes back.
 */
package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;

/** Plays Facebook's login screen: the result Intent that it answers the login with. */
public final class FacebookLoginResults {

    private FacebookLoginResults() {
    }

    private static LoginClient.Request request(Intent started) {
        return started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
    }

    private static Intent of(LoginClient.Result result) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(LoginFragment.RESULT_KEY, result);
        return new Intent().putExtras(bundle);
    }

    public static Intent token(Intent started, String userId, String token) {
        LoginClient.Request request = request(started);
        return of(LoginClient.Result.createTokenResult(request, new AccessToken(token, request.getApplicationId(),
                userId, request.getPermissions(), null, null, null, null, null)));
    }

    public static Intent error(Intent started, String message) {
        return of(LoginClient.Result.createErrorResult(request(started), "error", message));
    }
}
