// Stand-in for the storage service client library (see README).
package com.baidubce.services.bos.model;

import java.io.InputStream;

/**
 * Pairs a target bucket and key with the stream of data to upload.
 */
public class PutObjectRequest {
    private String bucketName;
    private String key;
    private InputStream inputStream;

    public PutObjectRequest(String bucketName, String key, InputStream inputStream) {
        this.bucketName = bucketName;
        this.key = key;
        this.inputStream = inputStream;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
