// Stand-in for the LINE SDK's com.linecorp.linesdk.LineApiResponseCode.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    /**
     * Only three of the LINE SDK's codes; it also has network and server errors.
     */
    SUCCESS, CANCEL, INTERNAL_ERROR
}
