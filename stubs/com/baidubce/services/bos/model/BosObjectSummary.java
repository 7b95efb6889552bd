// Stand-in for the storage service client library (see README).
package com.baidubce.services.bos.model;

import java.util.Date;

/**
 * Listing entry whose six values are set only by the constructor and read back through getters.
 */
public class BosObjectSummary {
    private String bucketName;
    private String key;
    private long size;
    private Date lastModified;
    private String eTag;
    private String storageClass;

    public BosObjectSummary(String bucketName, String key, long size, Date lastModified, String eTag, String storageClass) {
        this.bucketName = bucketName;
        this.key = key;
        this.size = size;
        this.lastModified = lastModified;
        this.eTag = eTag;
        this.storageClass = storageClass;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public long getSize() {
        return size;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public String getETag() {
        return eTag;
    }

    public String getStorageClass() {
        return storageClass;
    }
}
