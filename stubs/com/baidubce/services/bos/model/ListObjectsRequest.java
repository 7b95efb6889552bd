// Stand-in for the storage service client library (see README).
package com.baidubce.services.bos.model;

/**
 * Listing query for one bucket; prefix, marker, delimiter and a 1000-key limit start as defaults
 * that setters override unchecked.
 */
public class ListObjectsRequest {
    private String bucketName;
    private String prefix = "";
    private String marker = "";
    private String delimiter = "";
    private int maxKeys = 1000;

    public ListObjectsRequest(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public int getMaxKeys() {
        return maxKeys;
    }

    public void setMaxKeys(int maxKeys) {
        this.maxKeys = maxKeys;
    }
}
