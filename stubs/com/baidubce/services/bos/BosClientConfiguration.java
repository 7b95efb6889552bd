// Stand-in for the storage service client library (see README): credentials, protocol and
// timeout are kept and not used; the endpoint names the local store folder.
package com.baidubce.services.bos;

import com.baidubce.Protocol;
import com.baidubce.auth.BceCredentials;

public class BosClientConfiguration {
    private Protocol protocol;
    private int connectionTimeoutInMillis;
    private BceCredentials credentials;
    private String endpoint;

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public void setConnectionTimeoutInMillis(int connectionTimeoutInMillis) {
        this.connectionTimeoutInMillis = connectionTimeoutInMillis;
    }

    public void setCredentials(BceCredentials credentials) {
        this.credentials = credentials;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
