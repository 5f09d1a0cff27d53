// Stand-in for IronSource's error: the code and message of a failed load or show.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /**
     * The code is kept, but unlike IronSource's class this stub has no getErrorCode to read it.
     */
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
