// Stand-in for the storage service client library (see README).
package com.baidubce.services.bos.model;

import com.baidubce.services.bos.BosObjectInputStream;

/**
 * Carries a stored object's bucket, key, metadata and content stream through unchecked getters and
 * setters.
 */
public class BosObject {
    private String bucketName;
    private String key;
    private ObjectMetadata objectMetadata;
    private BosObjectInputStream objectContent;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ObjectMetadata getObjectMetadata() {
        return objectMetadata;
    }

    public void setObjectMetadata(ObjectMetadata objectMetadata) {
        this.objectMetadata = objectMetadata;
    }

    public BosObjectInputStream getObjectContent() {
        return objectContent;
    }

    public void setObjectContent(BosObjectInputStream objectContent) {
        this.objectContent = objectContent;
    }
}
