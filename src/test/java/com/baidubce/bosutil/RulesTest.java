/*
 * Checks the parsing and iteration rules the commands rest on. These are map and prefix parsing in
 * Utils, the two object iterators and their progress file, how the worker handler shuts down when
 * its iterator fails, and the order in which user content types are chosen. Each test builds its
 * piece directly, using the client and store from StoreTest where objects are needed.
 */
package com.baidubce.bosutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidubce.services.bos.model.BosObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The rules the commands rest on.
 */
public class RulesTest extends StoreTest {
    @Test
    public void convertString2MapTakesLiteralDelimitersAndEmptyValues() {
        // Delimiters are literal, so "|" splits rather than acting as regex alternation, and the
        // dot in k.1 stays. "solo" has no colon and maps to "", and "x:y:z", with two colons, maps
        // x to "" rather than to y.
        Map<String, String> map = Utils.convertString2Map("k.1:v|solo|x:y:z", "|", ":");
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("k.1", "v");
        expected.put("solo", "");
        expected.put("x", "");
        assertEquals(expected, map);
    }

    @Test
    public void getPrefixLevelCountsParts() {
        // Only non-empty parts count: the trailing slash in "a/b/" adds none, and "" gives 0.
        assertEquals(3, Utils.getPrefixLevel("a/b/c"));
        assertEquals(2, Utils.getPrefixLevel("a/b/"));
        assertEquals(0, Utils.getPrefixLevel(""));
    }

    @Test
    public void objectListSkipsCommentsBlanksTabsAndOtherColumnCounts() throws IOException {
        // Comment, blank and tab-only lines are skipped. "b\tx\textra" is dropped for having three
        // columns against the two named, which leaves only b/key.
        File list = textFile("# a comment", "", "\t\t", "b\tx\textra", "b\tkey");
        ObjectListFileIterator iterator = new ObjectListFileIterator(list.getPath(), new File(folder.getRoot(), "progress").getPath(),
                new String[] {"bucketName", "objectName"});
        assertTrue(iterator.hasNext());
        BosObject object = iterator.next();
        assertEquals("b", object.getBucketName());
        assertEquals("key", object.getKey());
        assertFalse(iterator.hasNext());
    }

    @Test
    public void bosObjectIteratorRecordsTheTotalAtTheEnd() throws IOException {
        put("progress", "x", "x");
        put("progress", "y", "y");
        File progress = new File(folder.getRoot(), "progress");
        BosObjectIterator iterator = new BosObjectIterator(client, "progress", null, "", "", "", progress.getPath(), "");
        int count = 0;
        while (iterator.hasNext()) {
            assertEquals("progress", iterator.next().getBucketName());
            count += 1;
        }
        assertEquals(2, count);
        // Once hasNext runs out, the progress file holds the end marker followed by the count, 2.
        assertEquals("___all_files_listed___2\n", FileUtils.readFileToString(progress, "utf8"));
    }

    @Test
    public void objectHandlerEndsItsWorkersWhenTheIteratorFails() throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // hasNext always answers true but the second next throws, as a failing listing would.
        ObjectIterator failing = new ObjectIterator() {
            private int count = 0;

            public boolean hasNext() {
                return true;
            }

            public BosObject next() {
                if (count++ > 0) {
                    throw new IllegalStateException("connection reset");
                }
                return new BosObject();
            }
        };
        try {
            new ObjectHandler(client, failing, new WorkerThreadFactory.ObjectDeleterPreviewThreadFactory(), 2).handle();
        } catch (IllegalStateException e) {
            assertEquals("connection reset", e.getMessage());
        }
        // Whether or not the failure reaches the test, every thread that wasn't running before
        // must end within five seconds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(5000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void userContentTypeExactExtensionBeatsDotStarBeatsStar() throws IOException {
        put("user", "a.txt", "a");
        put("user", "b.jpg", "b");
        put("user", "noext", "c");
        // Rules are ext:type pairs separated by ';'. a.txt matches .txt exactly. b.jpg has an
        // extension, so .* wins even over the JDK's image/jpeg. noext has no dot and falls to *.
        Map<String, String> userContentType = bos().buildUserContentType(".txt:text/exact;.*:dot/star;*:star/star");
        bos().setContentTypeAccording2FileExtension("user", null, "", "", "", null, userContentType);
        assertEquals("text/exact", client.getObjectMetadata("user", "a.txt").getContentType());
        assertEquals("dot/star", client.getObjectMetadata("user", "b.jpg").getContentType());
        assertEquals("star/star", client.getObjectMetadata("user", "noext").getContentType());
    }
}
