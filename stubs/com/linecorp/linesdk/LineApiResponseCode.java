// Stand-in for the LINE SDK (no registry serves it): the outcome of a call to the sign-in service.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    /**
     * ERROR stands for every failure; the LINE SDK splits failures into codes such as SERVER_ERROR
     * and NETWORK_ERROR.
     */
    ERROR
}
