/*
 * Reads objects from a tab-separated list file, one per line, with column names given by schema.
 * The first column becomes the bucket, the second the key, and all columns are stored as user
 * metadata. Like the bucket iterator, one object is read ahead so hasNext is a null check. Every
 * 1000 accepted lines a progress line is appended to progressFile, and at end of file a summary
 * line is written and both streams are closed.
 */
package com.baidubce.bosutil;

import com.baidubce.services.bos.model.BosObject;
import com.baidubce.services.bos.model.ObjectMetadata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ObjectListFileIterator implements ObjectIterator {
    private String listFileName = null;
    private InputStreamReader listIsr = null;
    private BufferedReader listBr = null;
    private BosObject nextObject = null;
    private String progressFile = null;
    private String error = "";
    private long count = 0;
    private long linesRead = 0;
    private String[] schema = null;
    private String preObject = null;
    private long preLineIndex = 0;

    /**
     * Opens the list file and reads the first object ahead; a missing file fails here.
     */
    public ObjectListFileIterator(String listFileName, String progressFile, String[] schema) throws UnsupportedEncodingException, FileNotFoundException {
        this.listFileName = listFileName;
        this.progressFile = progressFile;
        this.schema = schema;
        this.listIsr = new InputStreamReader(new FileInputStream(this.listFileName), "utf8");
        this.listBr = new BufferedReader(listIsr);
        init();
    }

    @Override
    public boolean hasNext() {
        return nextObject != null;
    }

    @Override
    public BosObject next() {
        BosObject retObject = nextObject;
        nextObject = getOneObject();
        return retObject;
    }

    @Override
    public void remove() {
    }

    private void init() {
        nextObject = getOneObject();
    }

    private BosObject getOneObject() {
        // The progress file is opened for appending on each call and closed before an object is
        // returned.
        File outFile = new File(progressFile);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.error = e.getMessage();
            return null;
        }
        String line = null;
        String[] fields = null;
        Map<String, String> lineValMap = new HashMap<String, String>();

        while (true) {
            try {
                if ((line = listBr.readLine()) != null) {
                    linesRead += 1;
                    // Blank lines and comment lines starting with "#" are skipped but still
                    // counted in linesRead.
                    if (StringUtils.isEmpty(line) || line.startsWith("#")) {
                        continue;
                    }
                    fields = line.split("\t");
                    // split drops trailing empty fields, so a line ending in empty columns, or
                    // of only tabs, has fewer fields than schema and is skipped.
                    if (fields.length != schema.length) {
                        continue;
                    }
                    for (int i = 0; i < fields.length; i++) {
                        lineValMap.put(schema[i], fields[i]);
                    }
                    count += 1;
                    // Progress lags one checkpoint: at the 1000th object nothing is written yet,
                    // and at the 2000th the 1000th object's line and its line number are written.
                    if (count % 1000 == 0) {
                        if (!StringUtils.isEmpty(preObject)) {
                            fos.write((preObject + " " + String.valueOf(preLineIndex) + "\n").getBytes("utf8"));
                        }
                        preObject = line;
                        preLineIndex = linesRead;
                    }
                    break;
                } else {
                    fos.write(("all objects listed, total lines: " + linesRead + ", total objects: " + count + "\n").getBytes("utf8"));
                    IOUtils.closeQuietly(fos);
                    IOUtils.closeQuietly(listBr);
                    return null;
                }
            } catch (IOException e) {
                System.err.println("read file list error: " + e.getMessage());
                lineValMap.clear();
            }
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            this.error = e.getMessage();
        }

        // The map is new on each call and needs at least two schema columns; bucket and key also
        // stay in the user metadata under their column names.
        BosObject object = new BosObject();
        object.setBucketName(lineValMap.get(schema[0]));
        object.setKey(lineValMap.get(schema[1]));
        ObjectMetadata lineValMeta = new ObjectMetadata();
        lineValMeta.setUserMetadata(lineValMap);
        object.setObjectMetadata(lineValMeta);
        return object;
    }
}
