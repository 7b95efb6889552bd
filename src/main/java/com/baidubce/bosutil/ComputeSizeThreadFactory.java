/*
 * Sums the object sizes and counts of a bucket with worker threads that add into shared AtomicLong
 * totals. ListObjectThreadFactory takes prefixes from a shared queue and gives each one to a
 * ListObjectThread, which pages through every key under it. PrefixThreadFactory walks the key tree
 * by "/" from one start prefix. Each PrefixThread lists one level, counts the objects there and
 * pushes the sub-prefixes back into shortPrefixs. Prefixes at or beyond the level limit go into
 * the prefixs queue passed to the constructor instead. Both factories count live workers in an
 * AtomicInteger that workers decrement in finally, and hasDone means that count is zero.
 */
package com.baidubce.bosutil;

import com.baidubce.BceServiceException;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.BosObjectSummary;
import com.baidubce.services.bos.model.ListObjectsRequest;
import com.baidubce.services.bos.model.ListObjectsResponse;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public interface ComputeSizeThreadFactory {
    boolean hasNext();

    boolean hasDone();

    Thread getWorkerThread(BosClient client);

    public class ListObjectThreadFactory implements ComputeSizeThreadFactory {
        String bucket;
        AtomicLong totalSize;
        AtomicLong totalCount;
        AtomicInteger runningThreadNumber;
        ConcurrentLinkedQueue<String> prefixs;

        public ListObjectThreadFactory(String bucket,
                                       AtomicLong totalSize, AtomicLong totalCount,
                                       ConcurrentLinkedQueue<String> prefixs) {
            this.runningThreadNumber = new AtomicInteger(0);
            this.bucket = bucket;
            this.totalSize = totalSize;
            this.totalCount = totalCount;
            this.prefixs = prefixs;
        }

        @Override
        public boolean hasNext() {
            // True while any prefix remains to be handed out.
            return this.prefixs.size() > 0;
        }

        @Override
        public boolean hasDone() {
            return this.runningThreadNumber.get() == 0;
        }

        @Override
        public Thread getWorkerThread(BosClient client) {
            if (this.prefixs.size() > 0) {
                try {
                    // Another caller may empty the queue between the size check and remove, which
                    // then throws NoSuchElementException and yields null.
                    String prefix = prefixs.remove();
                    // Counted before the thread is returned, so hasDone cannot report completion
                    // for a worker that exists but has not yet started.
                    this.runningThreadNumber.addAndGet(1);
                    return new ListObjectThread(client, bucket, totalSize, totalCount,
                            runningThreadNumber, prefix);
                } catch (NoSuchElementException e) {
                    return null;
                }
            }
            return null;
        }
    }

    class ListObjectThread extends Thread {
        String bucket;
        BosClient client = null;
        AtomicLong totalSize = null;
        AtomicLong totalCount = null;
        AtomicInteger runningThreadNumber = null;
        String prefix = null;

        public ListObjectThread(BosClient client, String bucket,
                                AtomicLong totalSize, AtomicLong totalCount, AtomicInteger runningThreadNumber,
                                String prefix) {
            this.client = client;
            this.bucket = bucket;
            this.totalSize = totalSize;
            this.totalCount = totalCount;
            this.prefix = prefix;
            this.runningThreadNumber = runningThreadNumber;
        }

        /**
         * Counts every object under the prefix, including zero-byte ones. Totals are added once at
         * the end, also after an error, so pages read before the failure still count.
         */
        @Override
        public void run() {
            ListObjectsRequest req = new ListObjectsRequest(bucket);
            req.setPrefix(prefix);
            req.setMaxKeys(1000);
            Boolean isTruncated = true;
            long size = 0;
            long count = 0;
            try {
                while (isTruncated) {
                    ListObjectsResponse res = client.listObjects(req);
                    for (BosObjectSummary each : res.getContents()) {
                        size += each.getSize();
                        count += 1;
                    }
                    isTruncated = res.isTruncated();
                    // The next request starts after the last key of this page.
                    if (res.getNextMarker() != null) {
                        req.setMarker(res.getNextMarker());
                    }
                }
            } catch (BceServiceException e) {
                System.out.println("Error occurs when list object: " + e.getErrorMessage());
            } finally {
                // Runs after an error too, so partial totals are kept and the running counter
                // always drops back.
                totalSize.addAndGet(size);
                totalCount.addAndGet(count);
                runningThreadNumber.addAndGet(-1);
            }
        }
    }

    /**
     * The tree walk needs prefixs to hold at least one prefix, because the constructor removes its
     * head as the starting point.
     */
    class PrefixThreadFactory implements ComputeSizeThreadFactory {
        String bucket;
        AtomicLong totalSize;
        AtomicLong totalCount;
        AtomicInteger runningThreadNumber;
        ConcurrentLinkedQueue<String> prefixs;
        int level;
        ConcurrentLinkedQueue<String> shortPrefixs;

        public PrefixThreadFactory(String bucket,
                                   AtomicLong totalSize, AtomicLong totalCount,
                                   ConcurrentLinkedQueue<String> prefixs, int level) {
            this.runningThreadNumber = new AtomicInteger(0);
            this.shortPrefixs = new ConcurrentLinkedQueue<String>();
            this.bucket = bucket;
            this.level = level;
            this.totalSize = totalSize;
            this.totalCount = totalCount;
            shortPrefixs.add(prefixs.remove());
            this.prefixs = prefixs;
        }

        @Override
        public boolean hasNext() {
            // Stays true while any PrefixThread runs, because a running thread can still add new
            // sub-prefixes for the handler to pick up.
            return this.runningThreadNumber.get() > 0 || this.shortPrefixs.size() > 0;
        }

        @Override
        public boolean hasDone() {
            return this.runningThreadNumber.get() == 0;
        }

        @Override
        public Thread getWorkerThread(BosClient client) {
            if (this.shortPrefixs.size() > 0) {
                try {
                    String prefix = shortPrefixs.remove();
                    // prefixes deep enough are handed back for a full listing
                    if (Utils.getPrefixLevel(prefix) >= this.level) {
                        this.prefixs.add(prefix);
                        return null;
                    }
                    // Incremented before the thread exists, so hasNext and hasDone see it as
                    // running from the moment it is handed out.
                    runningThreadNumber.addAndGet(1);
                    return new PrefixThread(client, bucket, totalSize, totalCount,
                            runningThreadNumber, shortPrefixs, prefix);
                } catch (NoSuchElementException e) {
                    return null;
                }
            }
            return null;
        }

    }

    class PrefixThread extends Thread {
        String bucket;
        BosClient client = null;
        AtomicLong totalSize = null;
        AtomicLong totalCount = null;
        AtomicInteger runningThreadNumber = null;
        ConcurrentLinkedQueue<String> shortPrefixs = null;
        String prefix = null;

        public PrefixThread(BosClient client, String bucket,
                            AtomicLong totalSize, AtomicLong totalCount, AtomicInteger runningThreadNumber,
                            ConcurrentLinkedQueue<String> shortPrefixs,
                            String prefix) {
            this.client = client;
            this.bucket = bucket;
            this.shortPrefixs = shortPrefixs;
            this.prefix = prefix;
            this.totalSize = totalSize;
            this.totalCount = totalCount;
            this.runningThreadNumber = runningThreadNumber;
        }

        @Override
        public void run() {
            ListObjectsRequest req = new ListObjectsRequest(bucket);
            req.setPrefix(prefix);
            // With "/" as delimiter, only keys directly under the prefix come back as contents;
            // deeper keys appear as common prefixes for later threads.
            req.setDelimiter("/");
            req.setMaxKeys(1000);
            Boolean isTruncated = true;
            long size = 0;
            long count = 0;
            try {
                while (isTruncated) {
                    ListObjectsResponse res = client.listObjects(req);
                    // Sub-prefixes are queued page by page, so the factory can dispatch them while
                    // this thread is still paging.
                    for (String commonPrefix : res.getCommonPrefixes()) {
                        this.shortPrefixs.add(commonPrefix);
                    }
                    for (BosObjectSummary each : res.getContents()) {
                        size += each.getSize();
                        count += 1;
                    }
                    isTruncated = res.isTruncated();
                    if (res.getNextMarker() != null) {
                        req.setMarker(res.getNextMarker());
                    }
                }
            } catch (BceServiceException e) {
                System.out.println("Error occurs when list object: " + e.getErrorMessage());
            } finally {
                totalSize.addAndGet(size);
                totalCount.addAndGet(count);
                runningThreadNumber.addAndGet(-1);
            }
        }
    }
}
