// Stand-in for the storage service client library (see README).
package com.baidubce;

public enum Protocol {
    HTTP
}
