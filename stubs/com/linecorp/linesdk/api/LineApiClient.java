// Stand-in for the LINE SDK (no registry serves it): the API client of one channel.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClient {

    private final String mChannelId;

    LineApiClient(String channelId) {
        mChannelId = channelId;
    }

    /** Ends the channel's session. */
    public LineApiResponse<?> logout() {
        // Always answers an empty response here; the LINE SDK's logout calls the server.
        LineLoginApi.endSession(mChannelId);
        return new LineApiResponse<Void>();
    }
}
