// Stand-in for the storage service client library (see README).
package com.baidubce.services.bos.model;

public class BucketSummary {
    private String name;

    public BucketSummary(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
