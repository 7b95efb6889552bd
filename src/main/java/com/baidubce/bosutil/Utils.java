/*
 * Static helpers: file name parts through commons-io FilenameUtils, parsing delimited key/value
 * text into a map, mapping ACL names to canned ACLs, reading an ACL JSON file into one string and
 * counting "/" levels of a prefix. The ACL helpers report failure by printing and returning null
 * rather than throwing.
 */
package com.baidubce.bosutil;

import com.baidubce.services.bos.model.CannedAccessControlList;
import com.baidubce.util.JsonUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class Utils {
    /**
     * "a/b.txt" gives ".txt"; a name without an extension gives "".
     */
    public static String getFileExtension(String fileName) {
        String ext = FilenameUtils.getExtension(fileName);
        if (StringUtils.isEmpty(ext)) {
            return "";
        }
        return "." + ext;
    }

    public static String getFileBaseName(String filePath) {
        String baseName = FilenameUtils.getBaseName(filePath);
        if (StringUtils.isEmpty(baseName)) {
            return "";
        }
        return baseName;
    }

    /**
     * "dir/report.tar.gz" gives base "report.tar" and extension "gz", so "report.tar.gz"; without
     * an extension the base name alone is returned.
     */
    public static String getFileBaseNameWithExt(String filePath) {
        String baseName = FilenameUtils.getBaseName(filePath);
        String ext = FilenameUtils.getExtension(filePath);
        if (StringUtils.isEmpty(baseName) || StringUtils.isEmpty(ext)) {
            return baseName;
        }
        return baseName + "." + ext;
    }

    /**
     * Both delimiters are matched literally. With ";" and "=", "a=1;b=2;c" gives a=1, b=2, c="".
     * "d=1=2" splits into three parts and maps d to "". For duplicate keys, the last one wins.
     */
    public static Map<String, String> convertString2Map(String rawStr, String elementDelimiter, String valueDelimiter) {
        Map<String, String> meta = new HashMap<String, String>();
        Pattern pElements = Pattern.compile(elementDelimiter, Pattern.LITERAL);
        Pattern pValue = Pattern.compile(valueDelimiter, Pattern.LITERAL);
        String[] elements = pElements.split(rawStr);
        for (String each : elements) {
            String[] kv = pValue.split(each);
            if (kv.length >= 1) {
                meta.put(kv[0], kv.length == 2 ? kv[1] : "");
            }
        }
        return meta;
    }

    public static CannedAccessControlList convertString2CannedAccessControlList(String cannedAclStr) {
        // Matching ignores case, and only these two names are recognised; anything else yields
        // null.
        cannedAclStr = cannedAclStr.toLowerCase();
        if ("private".equals(cannedAclStr)) {
            return CannedAccessControlList.Private;
        }

        if ("public-read".equals(cannedAclStr)) {
            return CannedAccessControlList.PublicRead;
        }

        return null;
    }

    public static String converFile2JsonObjectAcl(String aclConfigFile) {
        StringBuilder sb = new StringBuilder();

        // Lines are trimmed and joined without separators, so the result is the file's JSON on a
        // single line.
        try (InputStreamReader aclIsr = new InputStreamReader(new FileInputStream(aclConfigFile), "utf8");
             BufferedReader aclBr = new BufferedReader(aclIsr)) {
            String line = null;
            while ((line = aclBr.readLine()) != null) {
                if (line.length() > 0)
                    sb.append(line.trim());
            }
        } catch (UnsupportedEncodingException e) {
            System.out.println("The encoding of this file is not supported!");
            return null;
        } catch (FileNotFoundException e) {
            System.out.println("The aclConfigFile file you provided was not find, place check the file name and path!");
            return null;
        } catch (IOException e) {
            System.out.println("IO read failure!");
            return null;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }

        try {
            // Parsed only to check it is well-formed; the joined text, not the parsed node, is
            // returned.
            JsonUtils.jsonNodeOf(sb.toString());
            return sb.toString();
        } catch (Exception e) {
            System.out.println("The JSON you provided was not well-formed.");
            return null;
        }
    }

    /**
     * Split drops trailing empty strings, so "a/b/" and "a/b" both give 2, while a leading "/"
     * adds an empty segment: "/a" gives 2. Null or empty gives 0.
     */
    public static int getPrefixLevel(String prefix) {
        int count = 0;
        if (prefix != null && !prefix.isEmpty()) {
            String[] prefixSplit = prefix.split("/");
            count = prefixSplit.length;
        }
        return count;
    }
}
