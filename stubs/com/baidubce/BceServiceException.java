// Stand-in for the storage service client library (see README): an error answered by the service.
package com.baidubce;

import java.util.UUID;

public class BceServiceException extends RuntimeException {
    private String errorCode;
    private String errorMessage;
    private String requestId = UUID.randomUUID().toString();

    public BceServiceException(String errorCode, String errorMessage) {
        super(errorMessage + " (Error Code: " + errorCode + ")");
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRequestId() {
        return requestId;
    }
}
