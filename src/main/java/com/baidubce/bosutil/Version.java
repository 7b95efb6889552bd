package com.baidubce.bosutil;

/**
 * Build identifiers are held as public static strings that are not final.
 */
public class Version {
    // current bosutil version
    public static String version = "0.1.7";

    // commit version
    public static String gitCommitVersion = "899347fe5dc9625acad644034787999ab901d7af";

    // build date
    public static String buildDate = "2023-10-19 19:01:49";

}
