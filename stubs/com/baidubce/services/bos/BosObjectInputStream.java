// Stand-in for the storage service client library (see README).
package com.baidubce.services.bos;

import java.io.FilterInputStream;
import java.io.InputStream;

public class BosObjectInputStream extends FilterInputStream {
    public BosObjectInputStream(InputStream in) {
        super(in);
    }
}
