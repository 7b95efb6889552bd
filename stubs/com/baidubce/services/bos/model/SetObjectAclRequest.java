// Stand-in for the storage service client library (see README).
package com.baidubce.services.bos.model;

/**
 * Object ACL change given as a canned ACL or a JSON string; the other one stays null.
 */
public class SetObjectAclRequest {
    private String bucketName;
    private String key;
    private CannedAccessControlList cannedAcl;
    private String jsonObjectAcl;

    public SetObjectAclRequest(String bucketName, String key, CannedAccessControlList cannedAcl) {
        this.bucketName = bucketName;
        this.key = key;
        this.cannedAcl = cannedAcl;
    }

    public SetObjectAclRequest(String bucketName, String key, String jsonObjectAcl) {
        this.bucketName = bucketName;
        this.key = key;
        this.jsonObjectAcl = jsonObjectAcl;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public CannedAccessControlList getCannedAcl() {
        return cannedAcl;
    }

    public String getJsonObjectAcl() {
        return jsonObjectAcl;
    }
}
