/*
 * Lists a bucket's objects page by page and hands them out one at a time through the Iterator
 * methods. One object is always read ahead into nextObject, so hasNext is only a null check.
 * refillBuffer asks for up to 1000 keys from the current marker and copies each summary's size,
 * ETag, modified time and storage class into a BosObject. It drops keys that fail the include
 * regex and appends progress lines to lastMarkerFileName. Listing stops for good once error is
 * non-empty, which happens on failure and also after the last page.
 */
package com.baidubce.bosutil;

import com.baidubce.BceServiceException;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.BosObject;
import com.baidubce.services.bos.model.BosObjectSummary;
import com.baidubce.services.bos.model.ListObjectsRequest;
import com.baidubce.services.bos.model.ListObjectsResponse;
import com.baidubce.services.bos.model.ObjectMetadata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class BosObjectIterator implements ObjectIterator {
    private BosObject nextObject = null;
    private long objectCount = 0;
    private String bucketName;
    private String objectName;
    private String prefix;
    private String delimiter;
    private String marker;
    /**
     * Starts true so that the first getOneObject call issues a list request.
     */
    private Boolean isTruncated;
    private String lastMarkerFileName;
    private BosClient client;
    private Queue<BosObject> buffer;
    /**
     * Empty means listing may continue; any text, including the marker set after the final page,
     * blocks further requests.
     */
    private String error = "";
    /**
     * Marker of the page before the current one, written to the progress file on the following
     * page.
     */
    private String preMarker;
    private Pattern includePattern;
    private boolean needMatchInclude;
    private String includeRegex;

    public BosObjectIterator(BosClient client, String bucketName, String objectName, String prefix, String marker, String delimiter,
                             String lastMarkerFileName, String includeRegex) {
        this.client = client;
        this.bucketName = bucketName;
        this.objectName = objectName;
        this.prefix = prefix;
        this.delimiter = delimiter;
        this.marker = marker;
        this.isTruncated = true;
        this.lastMarkerFileName = lastMarkerFileName;
        this.preMarker = null;
        this.includePattern = null;
        this.needMatchInclude = false;
        this.includeRegex = includeRegex;
        // An empty regex turns filtering off; otherwise the whole key must match, since matches()
        // is used rather than find().
        if (!"".equals(includeRegex)) {
            this.includePattern = Pattern.compile(includeRegex);
            this.needMatchInclude = true;
        }
        // Reads ahead the first object, so constructing the iterator already sends list requests.
        init();
    }

    @Override
    public boolean hasNext() {
        return nextObject != null;
    }

    @Override
    public BosObject next() {
        // Returns the read-ahead object and fetches its successor; once the listing is exhausted
        // the returned value is null.
        BosObject retObject = nextObject;
        nextObject = getOneObject();
        return retObject;
    }

    @Override
    public void remove() {
    }

    private void init() {
        // A non-empty object name replaces the prefix, so the name itself and any key starting
        // with it are listed.
        if (!StringUtils.isEmpty(this.objectName)) {
            prefix = objectName;
        }
        // Refills happen only when the buffer is empty and each request asks for at most 1000
        // keys, so the 2000 bound is not reached.
        this.buffer = new LinkedBlockingQueue<BosObject>(2000);
        nextObject = getOneObject();
    }

    private BosObject getOneObject() {
        // Loops because a page can contribute nothing after regex filtering; requests continue
        // until something is buffered, the listing ends or an error is recorded.
        while (buffer.size() < 1 && isTruncated && StringUtils.isEmpty(error)) {
            this.refillBuffer();
        }
        if (buffer.size() < 1) {
            return null;
        }
        return buffer.poll();
    }

    private void refillBuffer() {
        if (!StringUtils.isEmpty(error)) {
            return;
        }
        // Opened in append mode on every page, so lines from earlier pages and runs are kept.
        File outFile = new File(lastMarkerFileName);
        try (FileOutputStream fos = new FileOutputStream(outFile, true)) {
            ListObjectsRequest req = new ListObjectsRequest(bucketName);
            if (!StringUtils.isEmpty(prefix)) {
                req.setPrefix(prefix);
            }
            if (!StringUtils.isEmpty(marker)) {
                req.setMarker(marker);
            }
            if (!StringUtils.isEmpty(delimiter)) {
                req.setDelimiter(delimiter);
            }
            req.setMaxKeys(1000);
            ListObjectsResponse res = client.listObjects(req);
            for (BosObjectSummary each : res.getContents()) {
                if (this.needMatchInclude && !includePattern.matcher(each.getKey()).matches()) {
                    continue;
                }
                BosObject obj = new BosObject();
                obj.setBucketName(each.getBucketName());
                obj.setKey(each.getKey());
                ObjectMetadata meta = new ObjectMetadata();
                meta.setContentLength(each.getSize());
                meta.setETag(each.getETag());
                meta.setLastModified(each.getLastModified());
                meta.setStorageClass(each.getStorageClass());
                obj.setObjectMetadata(meta);
                buffer.add(obj);
            }
            // Counts every key on the page, including those dropped by the regex.
            objectCount += res.getContents().size();
            this.isTruncated = res.isTruncated();
            if (this.isTruncated) {
                if (!StringUtils.isEmpty(preMarker)) {
                    // The marker written is two requests old, paired with the keys before it when
                    // pages are full: after the third 1000-key page, objectCount is 3000 and the
                    // first page's next marker is written with 1000.
                    fos.write((preMarker + " " + String.valueOf(objectCount - 2000) + "\n").getBytes("utf8"));
                }
                preMarker = marker;
                marker = res.getNextMarker();
                req.setMarker(marker);
            } else {
                // Final page: writes the total and sets error to stop requests, while already
                // buffered objects are still handed out.
                fos.write(("___all_files_listed___" + objectCount + "\n").getBytes("utf8"));
                this.error = "all file listed";
            }
        } catch (BceServiceException e) {
            System.err.println("Error occurs when list object:");
            System.err.println(e.getMessage());
            this.error = e.getErrorMessage();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.error = e.getMessage();
        } catch (UnsupportedEncodingException e) {
            System.err.println("write file UnsupportedEncodingException");
            this.error = e.getMessage();
        } catch (IOException e) {
            System.err.println("write file IOException");
            this.error = e.getMessage();
        }

    }

}
