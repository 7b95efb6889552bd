// Stand-in for the storage service client library (see README).
package com.baidubce.services.bos.model;

public class ListBucketsRequest {
}
