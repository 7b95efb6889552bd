// Stand-in for the storage service client library (see README).
package com.baidubce.services.bos.model;

import java.util.ArrayList;
import java.util.List;

public class ListBucketsResponse {
    private List<BucketSummary> buckets = new ArrayList<BucketSummary>();

    public List<BucketSummary> getBuckets() {
        return buckets;
    }
}
