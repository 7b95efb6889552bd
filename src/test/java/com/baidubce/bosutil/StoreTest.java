/*
 * Gives each test an empty store folder under a JUnit temporary folder, and passes its path both
 * to Bos.createClient and to every new Bos, so files seeded there read as objects. The helpers
 * seed objects, check for them, write list files and capture standard output.
 */
package com.baidubce.bosutil;

import com.baidubce.services.bos.BosClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Gives each test a fresh store folder for the stand-in client, filled as a user would by
 * copying files in.
 */
public abstract class StoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File store;
    protected BosClient client;

    @Before
    public void setUpStore() throws IOException {
        store = folder.newFolder("store");
        client = Bos.createClient("ak", "sk", store.getPath());
    }

    protected Bos bos() {
        Bos bos = new Bos("ak", "sk", store.getPath());
        // Each command runs with four worker threads.
        bos.setThreadNumber(4);
        return bos;
    }

    protected void put(String bucket, String key, String content) throws IOException {
        // Writes the object file only, with no metadata file, so the object reads back with no
        // content type and no user entries.
        FileUtils.writeStringToFile(new File(store, bucket + "/" + key), content, "utf8");
    }

    protected boolean exists(String bucket, String key) {
        return new File(store, bucket + "/" + key).isFile();
    }

    protected File textFile(String... lines) throws IOException {
        File file = folder.newFile();
        FileUtils.writeLines(file, "utf8", Arrays.asList(lines));
        return file;
    }

    protected static String captureOutput(Runnable job) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // System.out is swapped for the job and restored in finally, even if the job throws.
        // Autoflush sends each print straight to the buffer.
        System.setOut(new PrintStream(buffer, true));
        try {
            job.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }
}
