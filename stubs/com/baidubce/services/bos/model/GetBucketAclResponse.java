// Stand-in for the storage service client library (see README).
package com.baidubce.services.bos.model;

import java.util.List;

/**
 * Owner and ACL entries, both plain strings fixed at construction.
 */
public class GetBucketAclResponse {
    private String owner;
    private List<String> accessControlList;

    public GetBucketAclResponse(String owner, List<String> accessControlList) {
        this.owner = owner;
        this.accessControlList = accessControlList;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getAccessControlList() {
        return accessControlList;
    }
}
