package com.baidubce.bosutil;

import java.net.URLConnection;

/**
 * Maps a file extension such as ".jpg" to its MIME type with the JDK's own table.
 */
public class MIME {
    /**
     * Returns null when the extension is empty or has no type.
     */
    public static String convertFileExtension2MIME(String fileExtension) {
        return URLConnection.getFileNameMap().getContentTypeFor("x" + fileExtension);
    }
}
