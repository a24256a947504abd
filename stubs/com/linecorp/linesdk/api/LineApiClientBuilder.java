// Stand-in for the LINE SDK (no registry serves it): builds the API client of a channel.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {

    private final String mChannelId;

    public LineApiClientBuilder(Context context, String channelId) {
        // The context is ignored here, unlike the LINE SDK's builder, which uses it.
        mChannelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(mChannelId);
    }
}
