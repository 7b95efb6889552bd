// Stand-in for the storage service client library (see README).
package com.baidubce.services.bos.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Listing result whose lists start empty; setting a next marker also marks the response truncated.
 */
public class ListObjectsResponse {
    private List<BosObjectSummary> contents = new ArrayList<BosObjectSummary>();
    private List<String> commonPrefixes = new ArrayList<String>();
    private boolean isTruncated = false;
    private String nextMarker;

    public List<BosObjectSummary> getContents() {
        return contents;
    }

    public List<String> getCommonPrefixes() {
        return commonPrefixes;
    }

    public boolean isTruncated() {
        return isTruncated;
    }

    public String getNextMarker() {
        return nextMarker;
    }

    public void setNextMarker(String nextMarker) {
        this.isTruncated = true;
        this.nextMarker = nextMarker;
    }
}
