// Stand-in for the storage service client library (see README).
package com.baidubce.services.bos.model;

/**
 * Copy from a source bucket and key to a target bucket and key; new metadata stays null unless
 * set.
 */
public class CopyObjectRequest {
    private String sourceBucketName;
    private String sourceKey;
    private String bucketName;
    private String key;
    private ObjectMetadata newObjectMetadata;

    public CopyObjectRequest(String sourceBucketName, String sourceKey, String bucketName, String key) {
        this.sourceBucketName = sourceBucketName;
        this.sourceKey = sourceKey;
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getSourceBucketName() {
        return sourceBucketName;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public ObjectMetadata getNewObjectMetadata() {
        return newObjectMetadata;
    }

    public void setNewObjectMetadata(ObjectMetadata newObjectMetadata) {
        this.newObjectMetadata = newObjectMetadata;
    }
}
