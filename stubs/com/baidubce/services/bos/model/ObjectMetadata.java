// Stand-in for the storage service client library (see README).
// Only the fields the tool uses are declared: GET_OBJECTS_META prints each declared field, and
// SET_OBJECTS_META sets String fields by name.
package com.baidubce.services.bos.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ObjectMetadata {
    private String cacheControl;
    private String contentDisposition;
    private String contentType;
    private long contentLength;
    private String eTag;
    private Date lastModified;
    private String storageClass;
    private Map<String, String> userMetadata = new HashMap<String, String>();

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setStorageClass(String storageClass) {
        this.storageClass = storageClass;
    }

    public Map<String, String> getUserMetadata() {
        return userMetadata;
    }

    public void setUserMetadata(Map<String, String> userMetadata) {
        this.userMetadata = userMetadata;
    }
}
