// Stand-in for the storage service client library (see README): sign-in is not rebuilt.
package com.baidubce.auth;

public interface BceCredentials {
}
