// Stand-in for the LINE SDK (no registry serves it): the API client of one channel.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClient {

    private final String mChannelId;

    LineApiClient(String channelId) {
        mChannelId = channelId;
    }

    /** Ends the channel's session; answers an error when nobody was logged in. */
    public LineApiResponse<?> logout() {
        boolean ended = LineLoginApi.endSession(mChannelId);
        return new LineApiResponse<Void>(ended ? LineApiResponseCode.SUCCESS : LineApiResponseCode.ERROR);
    }
}
