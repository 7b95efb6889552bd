// Stand-in for the storage service client library (see README): the keys are kept, not checked.
package com.baidubce.auth;

public class DefaultBceCredentials implements BceCredentials {
    private String accessKeyId;
    private String secretKey;

    public DefaultBceCredentials(String accessKeyId, String secretKey) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
    }
}
