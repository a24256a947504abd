// Stand-in for the LINE SDK (no registry serves it). The login intent names the sign-in screen,
// which answers with the extras below; a result with no data is a cancelled login. A successful
// result opens the channel's session, which LineApiClient.logout ends.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LineLoginApi {

    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    private static final Map<String, String> sSessions = Collections.synchronizedMap(new HashMap<String, String>());

    public static Intent getLoginIntent(Context context, String channelId) {
        // The LINE SDK's intent opens the SDK's own sign-in activity. This one carries only an
        // action and the channel id, so some activity in the app's own package must answer it.
        return new Intent(ACTION_LOGIN).setPackage(context.getPackageName()).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
        }
        String userId = data.getStringExtra(EXTRA_USER_ID);
        String accessToken = data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (userId == null || accessToken == null) {
            String error = data.getStringExtra(EXTRA_ERROR);
            return new LineLoginResult(LineApiResponseCode.ERROR, null, null,
                    error != null ? error : "the result holds no account");
        }
        sSessions.put(data.getStringExtra(EXTRA_CHANNEL_ID), accessToken);
        return new LineLoginResult(LineApiResponseCode.SUCCESS, userId, accessToken, null);
    }

    /** Ends the channel's session; false when there was none. */
    public static boolean endSession(String channelId) {
        return sSessions.remove(channelId) != null;
    }
}
