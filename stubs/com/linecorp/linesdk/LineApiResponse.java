// Stand-in for the LINE SDK (no registry serves it): the answer of a LINE API call, which the
// callers here do not read.
package com.linecorp.linesdk;

/**
 * Has no members, unlike the LINE SDK's LineApiResponse, which carries a response code and data.
 */
public class LineApiResponse<R> {
}
