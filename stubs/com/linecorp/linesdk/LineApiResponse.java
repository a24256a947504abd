// Stand-in for the LINE SDK (no registry serves it): the answer of a LINE API call.
package com.linecorp.linesdk;

public class LineApiResponse<R> {

    private final LineApiResponseCode mResponseCode;

    public LineApiResponse(LineApiResponseCode responseCode) {
        mResponseCode = responseCode;
    }

    public boolean isSuccess() {
        return mResponseCode == LineApiResponseCode.SUCCESS;
    }
}
