/*
 * Runs each Bos command against a temporary store folder from StoreTest, where put writes a file
 * that the client reads as an object. A test seeds objects, calls the command on a fresh Bos from
 * bos(), and then checks the result by reading store files, by asking client for metadata, or by
 * matching what captureOutput caught from standard output. Commands that take an object list are
 * fed a tab-separated file made by textFile.
 */
package com.baidubce.bosutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.CopyObjectRequest;
import com.baidubce.services.bos.model.ListObjectsRequest;
import com.baidubce.services.bos.model.ListObjectsResponse;
import com.baidubce.services.bos.model.ObjectMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * One test a command, driving Bos as main does.
 */
public class BosTest extends StoreTest {
    @Test
    public void listObjectsWritesOneLinePerObjectOverTwoPages() throws IOException {
        // Writes 1001 keys, k0000 to k1000, under a/b. A listing that pages at 1000 keys must
        // fetch a second page to reach them all; the key "other" lies outside the prefix, which
        // the count of 1001 below excludes.
        for (int i = 0; i < 1001; i++) {
            put("listing", String.format("a/b/k%04d", i), "x");
        }
        put("listing", "other", "x");
        bos().listBucketAllObjects("listing", "a/b", "", "");
        // Bucket listing with prefix a/b writes listing_a_b_object_list, relative to the working
        // directory.
        List<String> lines = FileUtils.readLines(new File("listing_a_b_object_list"), "utf8");
        assertEquals(1001, lines.size());
        String[] first = lines.get(0).split("\t");
        // Each line has six tab-separated columns, beginning with bucket, key and size. k0000
        // comes first because keys are listed in order, and its size of 1 is the one byte of "x".
        assertEquals(6, first.length);
        assertEquals("listing", first[0]);
        assertEquals("a/b/k0000", first[1]);
        assertEquals("1", first[2]);
    }

    @Test
    public void listObjectsWithoutBucketWritesOneFilePerBucket() throws IOException {
        put("every-one", "x.txt", "x");
        put("every-two", "y.txt", "y");
        // With no bucket given, the command writes a <bucket>_object_list file for every bucket.
        bos().listAllObjects();
        assertTrue(FileUtils.readFileToString(new File("every-one_object_list"), "utf8").contains("every-one\tx.txt\t"));
        assertTrue(FileUtils.readFileToString(new File("every-two_object_list"), "utf8").contains("every-two\ty.txt\t"));
    }

    @Test
    public void setContentTypeByListingAndByObjectList() throws IOException {
        put("types", "x.jpg", "x");
        put("types", "y.unknownext", "y");
        // x.jpg takes its type from the JDK table. The unknown extension has no entry there, so it
        // gets application/octet-stream, the sixth argument.
        bos().setContentTypeAccording2FileExtension("types", null, "", "", "", "application/octet-stream", null);
        assertEquals("image/jpeg", client.getObjectMetadata("types", "x.jpg").getContentType());
        assertEquals("application/octet-stream", client.getObjectMetadata("types", "y.unknownext").getContentType());

        put("listed", "a.png", "a");
        put("listed", "b.png", "b");
        // Given an object-list file, only the listed a.png changes; b.png keeps no content type,
        // since put sets none.
        bos().setContentTypeAccording2FileExtension(textFile("listed\ta.png").getPath(), null, null);
        assertEquals("image/png", client.getObjectMetadata("listed", "a.png").getContentType());
        assertNull(client.getObjectMetadata("listed", "b.png").getContentType());
    }

    @Test
    public void getObjectsMetaPrintsEachObjectWithItsUserMeta() throws IOException {
        put("meta", "x.txt", "x");
        put("meta", "y.txt", "y");
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.getUserMetadata().put("owner", "me");
        // Copying the object onto itself with new metadata rewrites only its metadata, which gives
        // x.txt the user entry owner=me.
        CopyObjectRequest request = new CopyObjectRequest("meta", "x.txt", "meta", "x.txt");
        request.setNewObjectMetadata(metadata);
        client.copyObject(request);
        String output = captureOutput(() -> bos().getObjectsMeta("meta", null, "", "", ""));
        assertTrue(output.contains("meta/x.txt\n"));
        assertTrue(output.contains("meta/y.txt\n"));
        assertTrue(output.contains("userMetadata = {owner=me}"));
    }

    @Test
    public void deleteObjectsPreviewsThenDeletesMatchesAndListedObjects() throws IOException {
        put("del", "a1", "x");
        put("del", "ba", "x");
        put("del", "c", "x");
        // With "true" the command only reports; a1 is still there afterwards.
        String output = captureOutput(() -> bos().deleteObjects("del", null, "", "", "", "a.*", "true"));
        assertTrue(output.contains("File [del a1] will be deleted"));
        assertTrue(exists("del", "a1"));

        // The pattern must match from the start of the key: a1 goes, but ba, which also holds an
        // a, stays.
        bos().deleteObjects("del", null, "", "", "", "a.*", "false");
        assertFalse(exists("del", "a1"));
        assertTrue(exists("del", "ba"));

        // The list file names only del/ba, so c survives.
        bos().deleteObjects(textFile("del\tba").getPath());
        assertFalse(exists("del", "ba"));
        assertTrue(exists("del", "c"));
    }

    @Test
    public void setObjectsMetaAddsOrReplacesEntries() throws IOException {
        put("set", "dir/a b.txt", "x");
        // Seeds the user entry keep=1 and a content type, so the next two calls show which mode
        // keeps older entries.
        bos().setObjectsMeta("set", null, Utils.convertString2Map("__user_meta__keep:1|contentType:text/x", "|", ":"), false, "", "", "");
        // ${object_basename} becomes the object's base name in encoded form: "dir/a b.txt" gives
        // "a+b.txt", with the space turned into a plus.
        Map<String, String> meta = Utils.convertString2Map("__user_meta__path:aa/bb|contentDisposition:attachment;filename=\"${object_basename}\"", "|", ":");

        // With false the new entries are added, and the seeded keep=1 and text/x stay.
        bos().setObjectsMeta("set", null, meta, false, "", "", "");
        String output = captureOutput(() -> bos().getObjectsMeta("set", null, "", "", ""));
        assertTrue(output.contains("contentDisposition = attachment;filename=\"a+b.txt\""));
        assertTrue(output.contains("contentType = text/x"));
        assertTrue(output.contains("keep=1"));
        assertTrue(output.contains("path=aa/bb"));

        // With true the metadata is replaced whole: keep=1 is gone and the content type reads
        // null, while path=aa/bb stays.
        bos().setObjectsMeta("set", null, meta, true, "", "", "");
        output = captureOutput(() -> bos().getObjectsMeta("set", null, "", "", ""));
        assertTrue(output.contains("contentType = null"));
        assertFalse(output.contains("keep=1"));
        assertTrue(output.contains("path=aa/bb"));
    }

    @Test
    public void testContentTypeReturnsTheExitCode() {
        // A known extension gives 0 even without its dot, an unknown one gives 1, and null gives
        // -1.
        assertEquals(0, bos().testContentType("jpg"));
        assertEquals(1, bos().testContentType(".nosuchext"));
        assertEquals(-1, bos().testContentType(null));
    }

    @Test
    public void renameObjectsMovesListedObjects() throws IOException {
        put("from", "x.txt", "x");
        put("to", "keep", "k");
        // The columns are source bucket, source key, target bucket and target key. The second
        // line's source is missing, so nothing is made for it and the command still returns.
        bos().renameObjects(textFile("from\tx.txt\tto\tnew/x.txt", "from\tmissing\tto\tnope").getPath());
        assertFalse(exists("from", "x.txt"));
        assertEquals("x", FileUtils.readFileToString(new File(store, "to/new/x.txt"), "utf8"));
        assertFalse(exists("to", "nope"));
    }

    @Test
    public void changePrefixMovesObjectsDirectlyUnderIt() throws IOException {
        put("prefix", "old/x", "x");
        put("prefix", "old/sub/y", "y");
        // Only old/x, directly under old/, moves; old/sub/y lies deeper and stays.
        bos().renameObjects("prefix", "old/", "new/");
        assertTrue(exists("prefix", "new/x"));
        assertFalse(exists("prefix", "old/x"));
        assertTrue(exists("prefix", "old/sub/y"));
    }

    @Test
    public void computeSizeCountsObjectsUnderThePrefix() throws IOException {
        put("size", "p/a", "0123456789");
        put("size", "p/s/b", "01234567890123456789");
        put("size", "p/s/t/c", "012345678901234567890123456789");
        put("size", "q", "01234");
        // The keys under p/ hold 10, 20 and 30 bytes, which gives 3 objects and 60B; the 5 bytes
        // in q are outside the prefix.
        String output = captureOutput(() -> bos().computeSize("size", "p/", 0, false));
        assertTrue(output.contains("size/p/ total count: 3, total size: 60B"));
        // doComputeSize returns the byte total, and with 1 as its third argument it still counts
        // the objects nested under p/s/.
        assertEquals(60.0, bos().doComputeSize("size", "p/", 1, false), 0);

        // Adding 2048 - 60 = 1988 bytes brings the total to 2048, printed as 2.000KB, which is
        // 2048 / 1024 to three decimals.
        put("size", "p/big", new String(new char[2048 - 60]).replace('\0', 'x'));
        output = captureOutput(() -> bos().computeSize("size", "p/", 1, true));
        assertTrue(output.contains("total count: 4, total size: 2.000KB"));
    }

    /**
     * listObjects always throws here, so the timeout turns a handler that waits forever into a
     * failure. Both handler kinds start from a queue holding p/, must return, and count nothing.
     */
    @Test(timeout = 10000)
    public void computeSizeEndsWhenAListingCallFails() {
        BosClient failing = new BosClient(new BosClientConfiguration()) {
            @Override
            public ListObjectsResponse listObjects(ListObjectsRequest request) {
                throw new IllegalStateException("connection reset");
            }
        };
        AtomicLong totalSize = new AtomicLong(0);
        AtomicLong totalCount = new AtomicLong(0);
        new ComputeSizeHandler(failing, new ComputeSizeThreadFactory.PrefixThreadFactory("size", totalSize, totalCount,
                new ConcurrentLinkedQueue<String>(Arrays.asList("p/")), 2), 1).handle();
        new ComputeSizeHandler(failing, new ComputeSizeThreadFactory.ListObjectThreadFactory("size", totalSize, totalCount,
                new ConcurrentLinkedQueue<String>(Arrays.asList("p/"))), 1).handle();
        assertEquals(0, totalCount.get());
    }

    @Test
    public void testSpeedReportsBothWaysAndLeavesNoBucket() {
        // 1024 bytes go up and come back. Afterwards the store may hold only dot-named entries
        // such as .meta, so the bucket the command used is gone.
        String output = captureOutput(() -> bos().testSpeed(1024));
        assertTrue(output.contains("1024 bytes uploaded in "));
        assertTrue(output.contains("1024 bytes downloaded in "));
        assertEquals(0, store.list((dir, name) -> !name.startsWith(".")).length);
    }

    @Test
    public void setObjectsAclAppliesCannedOrJsonAcl() throws IOException {
        put("acl", "x.txt", "x");
        put("acl", "y/z.txt", "z");
        // An unknown canned ACL and a file that isn't JSON are both refused before anything is
        // written, so no ACL folder appears under .meta.
        bos().setObjectsAcl("acl", null, "", "", "weird", null);
        bos().setObjectsAcl("acl", null, "", "", null, textFile("not json {").getPath());
        assertFalse(new File(store, ".meta/acl").exists());

        bos().setObjectsAcl("acl", null, "", "", "public-read", null);
        assertEquals("PublicRead", acl("x.txt"));
        // The JSON is split over two lines and stored as their join with nothing between them. The
        // y/ prefix limits the change to y/z.txt, so x.txt keeps PublicRead.
        bos().setObjectsAcl("acl", null, "y/", "", null, textFile("{\"accessControlList\": [", "{\"permission\": [\"READ\"]}]}").getPath());
        assertEquals("{\"accessControlList\": [{\"permission\": [\"READ\"]}]}", acl("y/z.txt"));
        assertEquals("PublicRead", acl("x.txt"));
    }

    @Test
    public void mainPrintsVersionAndUsageAndRefusesAnUnknownOption() throws Exception {
        // -v and -h run in this JVM, since main returns after printing them.
        assertTrue(captureOutput(() -> Bos.main(new String[] {"-v"})).contains("version: " + Version.version));
        assertTrue(captureOutput(() -> Bos.main(new String[] {"-h"})).contains("usage:"));

        // An unknown option ends the process with status 255, so it runs in a child JVM with the
        // same java and classpath. Errors are merged into the stream that is read, so the message
        // can be matched.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Bos.class.getName(), "-nosuchoption").redirectErrorStream(true).start();
        String output = IOUtils.toString(process.getInputStream(), "utf8");
        assertEquals(255, process.waitFor());
        assertTrue(output.contains("Unrecognized option: -nosuchoption"));
    }

    /**
     * Reads the acl entry from the properties file that the client keeps for the key under
     * .meta/acl.
     */
    private String acl(String key) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(store, ".meta/acl/" + key))) {
            properties.load(in);
        }
        return properties.getProperty("acl");
    }
}
