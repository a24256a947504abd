// Stand-in for the LINE SDK (no registry serves it): the outcome of a login.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginResult {

    private final LineApiResponseCode mResponseCode;
    private final String mUserId;
    private final String mAccessToken;
    private final String mErrorData;

    LineLoginResult(LineApiResponseCode responseCode, String userId, String accessToken, String errorData) {
        mResponseCode = responseCode;
        mUserId = userId;
        mAccessToken = accessToken;
        mErrorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    /**
     * Never null here, even after a failed login, whereas the LINE SDK gives no profile then; the
     * user id is null instead.
     */
    public Profile getLineProfile() {
        return new Profile();
    }

    public Credential getLineCredential() {
        return new Credential();
    }

    public String getErrorData() {
        return mErrorData;
    }

    public class Profile {
        public String getUserId() {
            return mUserId;
        }
    }

    public class Credential {
        public Token getAccessToken() {
            return new Token();
        }
    }

    public class Token {
        public String getAccessToken() {
            return mAccessToken;
        }
    }
}
