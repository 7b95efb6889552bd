/*
 * Command-line tool for bulk operations on BOS buckets. `main` parses options with commons-cli,
 * turns `-cmd` into a `BosCmdType`, builds one `Bos` holding the credentials and endpoint, and
 * dispatches to one operation. Most bulk operations follow one pattern: create a client, build an
 * `ObjectIterator`, pick a `WorkerThreadFactory` for the per-object action, and run
 * `ObjectHandler` with `threadNumber` workers. The iterator either lists a bucket
 * (`BosObjectIterator`) or reads a list file (`ObjectListFileIterator`), and it is given a
 * progress file named `last_marker_<...>.txt`. Size computation instead runs `ComputeSizeHandler`
 * twice, sharing atomic counters and a queue of prefixes between the two runs. `setThreadNumber`
 * must be called before an operation for its count to reach the handler.
 */
package com.baidubce.bosutil;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.baidubce.BceServiceException;
import com.baidubce.Protocol;
import com.baidubce.auth.BceCredentials;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.BosObjectInputStream;
import com.baidubce.services.bos.model.BosObject;
import com.baidubce.services.bos.model.BosObjectSummary;
import com.baidubce.services.bos.model.BucketSummary;
import com.baidubce.services.bos.model.CannedAccessControlList;
import com.baidubce.services.bos.model.GetBucketAclResponse;
import com.baidubce.services.bos.model.ListBucketsRequest;
import com.baidubce.services.bos.model.ListBucketsResponse;
import com.baidubce.services.bos.model.ListObjectsRequest;
import com.baidubce.services.bos.model.ListObjectsResponse;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.baidubce.util.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

/**
 * Holds the access key, secret key and endpoint from the command line plus a worker count; most
 * bulk methods build a fresh client from these fields rather than reusing the one made in the
 * constructor.
 */
public class Bos {
    /**
     * Runs in a fixed order: parse, answer -v or -h, require -cmd, read every option with its
     * default, validate the command, check the list-file requirement, configure logging, dispatch,
     * then exit with ret. Only TEST_CONTENT_TYPE and SET_OBJECTS_META change ret, so every other
     * command exits with status 0.
     */
    public static void main(String[] argv) {
        CommandLineParser cmdLineParser = new DefaultParser();
        Options        opts          = new Options();
        CommandLine    cmdLine       = null;
        // log control
        opts.addOption("debug", "debug mode, will print debug info");
        opts.addOption("v", "version");
        // bos accossories
        opts.addOption("ak", true, "bos ak");
        opts.addOption("sk", true, "bos sk");
        opts.addOption("bucketName", true, "bos bucketName");
        opts.addOption("objectName", true, "bos objectName");
        opts.addOption("prefix", true, "bos prefix");
        opts.addOption("newPrefix", true, "target new prefix");
        opts.addOption("marker", true, "list marker");
        opts.addOption("delimiter", true, "list delimiter");
        opts.addOption("endpoint", true, "bos endpoint");
        // tool accossories
        opts.addOption("cmd", true, "tool command type");
        opts.addOption("defaultContentType", true, "default content type when the object type cannot be detected");
        opts.addOption("threadNumber", true, "thread number when processing the job");
        opts.addOption("h", "help");
        opts.addOption("contentType", true, "user defined content types, ';' separated string");
        opts.addOption("meta", true, "user defined metas");
        // Declared with false, so these take no argument and are read with hasOption as booleans.
        opts.addOption("replace", false, "whether replace to the origin meta");
        opts.addOption("friendly", false, "whether print the size number friendly");
        opts.addOption("extension", true, "extension to test for contentType");
        opts.addOption("objectList", true, "a file contains a list of objects");
        opts.addOption("testSize", true, "object size used when test upload/download speed");
        opts.addOption("canned", true, "the cannedAccessControlList of specified object");
        opts.addOption("aclConfigFile", true, "the json format of specified object");
        opts.addOption("level", true, "related parameter of computer size");
        opts.addOption("include", true, "specify matching objects");
        opts.addOption("preview", true, "DELETE_OBJECTS command execution preview");

        // A malformed command line prints the parser's stack trace and ends the process with
        // status -1.
        try {
            cmdLine = cmdLineParser.parse(opts, argv);
        }
        catch(ParseException e) {
            e.printStackTrace();
            System.exit(-1);
            return;
        }

        // Version and help are checked before -cmd, so they work without credentials or a bucket
        // and print nothing else.
        if (cmdLine.hasOption("v")) {
            System.out.println("version: " + Version.version);
            System.out.println("git commit version: " + Version.gitCommitVersion);
            System.out.println("build date: " + Version.buildDate);
            return;
        }
        if (cmdLine.hasOption("h")) {
            printHelp();
            return;
        }

        String cmd         = null;
        // Without -cmd the help text is printed and main returns normally instead of calling
        // System.exit.
        if (!cmdLine.hasOption("cmd")) {
            printHelp();
            return;
        }
        cmd = cmdLine.getOptionValue("cmd");
        String ak = cmdLine.getOptionValue("ak");
        String sk = cmdLine.getOptionValue("sk");
        String bucketName = cmdLine.getOptionValue("bucketName");
        String objectName = cmdLine.getOptionValue("objectName");
        // Missing options get their defaults here; listBucketAllObjects treats the empty-string
        // defaults for prefix, marker and delimiter as not set.
        String endpoint = cmdLine.getOptionValue("endpoint", "http://bj.bcebos.com");
        String prefix = cmdLine.getOptionValue("prefix", "");
        String newPrefix = cmdLine.getOptionValue("newPrefix", "");
        String marker = cmdLine.getOptionValue("marker", "");
        String delimiter = cmdLine.getOptionValue("delimiter", "");
        String defaultContentType = cmdLine.getOptionValue("defaultContentType", null);
        // Integer.parseInt throws NumberFormatException for a non-numeric threadNumber, testSize
        // or level, and nothing here catches it, so main ends with that exception.
        int threadNumber = Integer.parseInt(cmdLine.getOptionValue("threadNumber", "1"));
        String userDefinedMeta = cmdLine.getOptionValue("meta", null);
        boolean isReplace = cmdLine.hasOption("replace");
        boolean isFriendly = cmdLine.hasOption("friendly");
        String userDefinedContentType = cmdLine.getOptionValue("contentType", null);
        String extension = cmdLine.getOptionValue("extension", null);
        String objectList = cmdLine.getOptionValue("objectList", null);
        // 10485760 is 10 * 1048576 bytes, the same value testSpeed falls back to when given zero
        // or less.
        int testSize = Integer.parseInt(cmdLine.getOptionValue("testSize", "10485760"));
        String canned = cmdLine.getOptionValue("canned", null);
        String aclConfigFile = cmdLine.getOptionValue("aclConfigFile", null);
        int level = Integer.parseInt(cmdLine.getOptionValue("level", "0"));
        String include = cmdLine.getOptionValue("include", "");
        // Defaults to "true", so a bucket-wide delete only removes objects when the string is
        // exactly "false".
        String preview = cmdLine.getOptionValue("preview", "true");

        BosCmdType cmdType = null;
        try {
            // Enum valueOf matches constant names exactly, so uppercasing lets "list_objects"
            // work. An unknown name throws IllegalArgumentException, which is caught to print the
            // supported list and exit -1.
            cmdType = BosCmdType.valueOf(cmd.toUpperCase());
        }
        catch(Exception e) {
            System.out.println("unsupported cmd: " + cmd);
            printSupportedCmds();
            System.exit(-1);
            return;
        }
        // Any command whose name ends in by_list, in any case, needs -objectList; the check runs
        // only after the name passed valueOf.
        if (cmd.toLowerCase().endsWith("by_list")) {
            if (StringUtils.isEmpty(objectList)) {
                System.out.println("command says using object list, but no object list given");
                System.exit(-1);
                return;
            }
        }

        int ret = 0;

        // The constructor already creates a client; logging is configured afterwards, so only
        // later log output follows the chosen level.
        Bos bos = new Bos(ak, sk, endpoint);
        if (cmdLine.hasOption("debug"))
            configLogger(Level.DEBUG);
        else
            configLogger(Level.ERROR);
        // Set before dispatch because each handler reads threadNumber when it is built.
        bos.setThreadNumber(threadNumber);
        switch (cmdType) {
        case LIST_OBJECTS:
            // Without a bucket, every bucket in the account is listed, and each one gets its own
            // output file.
            if (bucketName == null)
                bos.listAllObjects();
            else
                bos.listBucketAllObjects(bucketName, prefix, marker, delimiter);
            break;
        case SET_CONTENT_TYPE_BY_FILE_EXTENSION:
            // 用户自定义content-type
            Map<String, String> userContentType  =  bos.buildUserContentType(userDefinedContentType);

            // 如果有对象列表，则按对象列表的执行
            if (objectList != null)
                bos.setContentTypeAccording2FileExtension(objectList, defaultContentType, userContentType);
            else
                bos.setContentTypeAccording2FileExtension(bucketName, objectName, prefix, marker, delimiter, defaultContentType, userContentType);
            break;
        case GET_OBJECTS_META:
            // When -objectList is given it takes precedence, and the bucket, object, prefix,
            // marker and delimiter options are ignored.
            if (objectList != null)
                bos.getObjectsMeta(objectList);
            else
                bos.getObjectsMeta(bucketName, objectName, prefix, marker, delimiter);
            break;
        // The list-file variant takes no preview argument and always deletes for real.
        case DELETE_OBJECTS:
            if (objectList != null)
                bos.deleteObjects(objectList);
            else
                bos.deleteObjects(bucketName, objectName, prefix, marker, delimiter, include, preview);
            break;
        case TEST_CONTENT_TYPE:
            // ret becomes the exit status: -1 when no extension was given, 1 when no MIME type is
            // found, 0 when one is printed.
            ret = bos.testContentType(extension);
            break;
        case SET_OBJECTS_META:
            // The raw -meta string is handed to Utils.convertString2Map with "|" and ":" as the
            // separators; the parsed map is echoed before anything is changed.
            Map<String, String> metaMap = Utils.convertString2Map(userDefinedMeta, "|", ":");
            System.out.println("user meta is: " + metaMap);
            ret = bos.setObjectsMeta(bucketName, objectName, metaMap, isReplace, prefix, marker, delimiter);
            break;
        // Reads source and destination pairs from the -objectList file.
        case RENAME_OBJECTS: {
            bos.renameObjects(objectList);
            break;
        }
        // Uses the bucket-listing overload of renameObjects, which moves keys from prefix to
        // newPrefix.
        case CHANGE_PREFIX: {
            bos.renameObjects(bucketName, prefix, newPrefix);
            break;
        }
        case COMPUTE_SIZE: {
            bos.computeSize(bucketName, prefix, level, isFriendly);
            break;
        }
        case TEST_SPEED: {
            bos.testSpeed(testSize);
            break;
        }
        case SET_OBJECTS_ACL: {
            bos.setObjectsAcl(bucketName, objectName, prefix, marker, canned, aclConfigFile);
            break;
        }
        // Reached for any enum constant that has no case in this switch.
        default:
            System.out.println("not implemented command: " + cmdType.toString());
            break;
        }
        // System.exit ends the JVM with ret even if non-daemon threads are still alive.
        System.out.println("\ndone!");
        System.exit(ret);
    }



    /**
     * Worker count for the handlers; main overwrites it from -threadNumber, whose default is also
     * 1.
     */
    private int threadNumber = 1;
    private String ak;
    private String sk;
    private String endpoint;
    /**
     * Built once in the constructor and used only by getBucketAcl and testSpeed; the other
     * operations create their own clients.
     */
    private BosClient client = null;



    public Bos(String ak, String sk, String endpoint) {
        this.ak = ak;
        this.sk = sk;
        this.endpoint = endpoint;
        this.client = createClient(ak, sk, endpoint);
    }



    /**
     * Parses a string of extension-to-type pairs into a map, e.g. ".md:text/markdown;.log" gives
     * {".md" -> "text/markdown"}. ".log" is skipped because it has no ':'. Any text after a second
     * ':' is dropped, so "a:b:c" maps a to b. A repeated key keeps the last value. Null or empty
     * input returns null, not an empty map.
     */
    public Map<String, String> buildUserContentType(String contentTypeString) {
        if (StringUtils.isEmpty(contentTypeString))
            return null;

        Map<String, String> ret = new HashMap<String, String>();

        String[] lines = contentTypeString.split(";");
        for (String each : lines) {
            String[] tmp = each.split(":");
            if (tmp.length >= 2) {
                ret.put(tmp[0], tmp[1]);
                System.out.println(tmp[0] + ": " + tmp[1]);
            }
        }

        return ret;
    }



    /**
     * The cast to logback's Logger only succeeds when logback is the SLF4J binding on the
     * classpath; otherwise it throws ClassCastException.
     */
    public static void configLogger(Level level) {
        // print any messages at or above the given level
        Logger root = (Logger) LoggerFactory.getLogger("ROOT");
        // The level is set on the root logger, so every logger that does not set its own level
        // inherits it.
        root.setLevel(level);
    }



    public int getThreadNumber() {
        return threadNumber;
    }



    public void setThreadNumber(int threadNumber) {
        this.threadNumber = threadNumber;
    }



    /**
     * Lists every bucket the credentials can see, then writes a full listing of each one with no
     * prefix, marker or delimiter.
     */
    void listAllObjects() {
        BosClient client = createClient(ak, sk, endpoint);
        ListBucketsRequest req = new ListBucketsRequest();
        ListBucketsResponse res = client.listBuckets(req);
        for (BucketSummary each : res.getBuckets()) {
            String bucketName = each.getName();
            listBucketAllObjects(bucketName, null, null, null);
        }
    }



    /**
     * Writes one tab-separated line per object to a file in the working directory. Slashes and
     * backslashes in the prefix become underscores in the file name, e.g. bucket "b1" with prefix
     * "img/a/" gives "./b1_img_a__object_list". An existing file with that name is overwritten.
     */
    void listBucketAllObjects(String bucketName, String prefix, String marker, String delimiter) {
        BosClient client = createClient(ak, sk, endpoint);

        String outFileName = null;
        if ( StringUtils.isEmpty(prefix) ) {
            outFileName = "./" + bucketName + "_object_list";
        } else {
            outFileName = "./" + bucketName + "_" + prefix.replace("/", "_").replace("\\", "_") + "_object_list";
        }
        File outFile = new File(outFileName);
        FileOutputStream fos = null;

        try {
            // If the output file cannot be opened, the stack trace is printed and the method
            // returns without listing.
            fos = new FileOutputStream(outFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // One builder is reused for every page and emptied at the start of each loop pass, so each
        // page is written on its own.
        StringBuilder sb = new StringBuilder();

        try {
            ListObjectsRequest req = new ListObjectsRequest(bucketName);
            if (!StringUtils.isEmpty(prefix))
                req.setPrefix(prefix);
            if (!StringUtils.isEmpty(marker))
                req.setMarker(marker);
            if (!StringUtils.isEmpty(delimiter))
                req.setDelimiter(delimiter);
            // Pages hold at most 1000 keys. The same request object is reused so that prefix and
            // delimiter persist, and only the marker advances.
            req.setMaxKeys(1000);
            while (true) {
                ListObjectsResponse res = client.listObjects(req);

                sb.delete(0, sb.length());
                for (BosObjectSummary each : res.getContents()) {
                    // Columns in order: bucket, key, size, ISO-8601 last-modified time, ETag,
                    // storage class.
                    String lastModified = DateUtils.formatAlternateIso8601Date(each.getLastModified());
                    sb.append(
                            each.getBucketName() + "\t" +
                                    each.getKey() + "\t" +
                                    each.getSize() + "\t" +
                                    lastModified + "\t" +
                                    each.getETag() + "\t" +
                                    each.getStorageClass() + "\n");
                }
                try {
                    // An IOException stops the listing. An encoding error only prints a message,
                    // and listing continues without that page.
                    fos.write(sb.toString().getBytes("utf8"));
                } catch (UnsupportedEncodingException e) {
                    System.out.println("write file UnsupportedEncodingException");
                } catch (IOException e) {
                    System.out.println("write file IOException");
                    break;
                }

                // A page that is not truncated is the last page.
                if (!res.isTruncated())
                    break;
                req.setMarker(res.getNextMarker());
                // Empties the finished page's list so it can be released before the next request.
                res.getContents().clear();
            }
        }
        catch (BceServiceException bce) {
            System.out.println(bce.getRequestId());
            System.out.println(bce.getErrorCode());
            System.out.println(bce.getMessage());
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
        finally {
            // Closes the file on every path, including after an exception, without throwing from
            // the close.
            IOUtils.closeQuietly(fos);
        }
    }



    /**
     * Each call returns a new client that uses HTTP and a 30-second connection timeout.
     */
    public static BosClient createClient(String ak, String sk, String endpoint) {

        // 初始化一个BosClient
        BceCredentials credentials = new DefaultBceCredentials(ak, sk);
        BosClientConfiguration config = new BosClientConfiguration();
        config.setProtocol(Protocol.HTTP);
        config.setConnectionTimeoutInMillis(30000);
        config.setCredentials(credentials);
        config.setEndpoint(endpoint);
        return new BosClient(config);
    }



    public void setContentTypeAccording2FileExtension(String bucketName, String objectName, String prefix, String marker, String delimiter,  String defaultContentType, Map<String, String> userContentType) {
        // The progress file is named after the bucket, so a later run on the same bucket resumes
        // from the saved marker.
        BosClient client = createClient(this.ak, this.sk, this.endpoint);
        // 从上次进度继续
        ObjectIterator iterator = new BosObjectIterator(client, bucketName, objectName, prefix, marker, delimiter, "last_marker_" + bucketName + ".txt", "");
        WorkerThreadFactory threadFactory = new WorkerThreadFactory.ContentTypeSetterThreadFactory(defaultContentType, userContentType);
        ObjectHandler handler = new ObjectHandler(client, iterator, threadFactory, threadNumber);
        handler.handle();
    }



    /**
     * Processes the bucketName and objectName columns of a list file. The progress file name comes
     * from the list file's base name, so each list file tracks its own position. If the iterator
     * cannot be built, the stack trace is printed and the method returns.
     */
    public void setContentTypeAccording2FileExtension(String objectListFileName, String defaultContentType, Map<String, String> userContentType) {
        BosClient client = createClient(this.ak, this.sk, this.endpoint);
        String progressFileSuffix = Utils.getFileBaseName(objectListFileName);
        ObjectIterator iterator = null;
        try {
            iterator = new ObjectListFileIterator(objectListFileName, "last_marker_" + progressFileSuffix + ".txt", new String[] {"bucketName", "objectName"});
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        WorkerThreadFactory threadFactory = new WorkerThreadFactory.ContentTypeSetterThreadFactory(defaultContentType, userContentType);
        ObjectHandler handler = new ObjectHandler(client, iterator, threadFactory, threadNumber);
        handler.handle();
    }



    /**
     * Any preview value other than exactly "false" (including "False" or "no") selects the preview
     * factory instead of the deleting one.
     */
    public void deleteObjects(String bucketName, String objectName, String prefix, String marker, String delimiter, String include, String preview) {
        BosClient client = createClient(this.ak, this.sk, this.endpoint);
        ObjectIterator iterator = new BosObjectIterator(client, bucketName, objectName, prefix, marker, delimiter, "last_marker_" + bucketName + ".txt", include);
        WorkerThreadFactory threadFactory = null;
        if ("false".equals(preview)) {
            threadFactory = new WorkerThreadFactory.ObjectDeleterThreadFactory();
        }
        else {
            threadFactory = new WorkerThreadFactory.ObjectDeleterPreviewThreadFactory();
        }
        ObjectHandler handler = new ObjectHandler(client, iterator, threadFactory, threadNumber);
        handler.handle();
    }



    public void deleteObjects(String objectListFileName) {
        // Unlike the bucket variant, this one always uses ObjectDeleterThreadFactory, so every
        // listed object is deleted.
        BosClient client = createClient(this.ak, this.sk, this.endpoint);
        String progressFileSuffix = Utils.getFileBaseName(objectListFileName);
        ObjectIterator iterator = null;
        try {
            iterator = new ObjectListFileIterator(objectListFileName, "last_marker_" + progressFileSuffix + ".txt", new String[] {"bucketName", "objectName"});
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        WorkerThreadFactory threadFactory = new WorkerThreadFactory.ObjectDeleterThreadFactory();
        ObjectHandler handler = new ObjectHandler(client, iterator, threadFactory, threadNumber);
        handler.handle();
    }



    /**
     * Fetches metadata for objects found by listing the bucket; it resumes from
     * last_marker_<bucket>.txt like the other bucket-listing commands.
     */
    public void getObjectsMeta(String bucketName, String objectName, String prefix, String marker, String delimiter) {
        BosClient client = createClient(this.ak, this.sk, this.endpoint);
        ObjectIterator iterator = new BosObjectIterator(client, bucketName, objectName, prefix, marker, delimiter, "last_marker_" + bucketName + ".txt", "");
        WorkerThreadFactory threadFactory = new WorkerThreadFactory.ObjectMetaGetterThreadFactory();
        ObjectHandler handler = new ObjectHandler(client, iterator, threadFactory, threadNumber);
        handler.handle();
    }



    /**
     * Same as the bucket variant, but objects come from the bucketName and objectName columns of a
     * list file.
     */
    public void getObjectsMeta(String objectListFileName) {
        BosClient client = createClient(this.ak, this.sk, this.endpoint);
        String progressFileSuffix = Utils.getFileBaseName(objectListFileName);
        ObjectIterator iterator = null;
        try {
            iterator = new ObjectListFileIterator(objectListFileName, "last_marker_" + progressFileSuffix + ".txt", new String[] {"bucketName", "objectName"});
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        WorkerThreadFactory threadFactory = new WorkerThreadFactory.ObjectMetaGetterThreadFactory();
        ObjectHandler handler = new ObjectHandler(client, iterator, threadFactory, threadNumber);
        handler.handle();
    }



    /**
     * Looks up a MIME type for one extension and prints it. A missing leading dot is added first,
     * so "png" and ".png" give the same result. The return value becomes the exit status.
     */
    public int testContentType(String extension) {
        if (StringUtils.isEmpty(extension)) {
            System.out.println("extension is not provided");
            return -1;
        }
        String ext = extension;
        if (!ext.startsWith(".")) {
            ext = "." + ext;
        }
        String contentType = MIME.convertFileExtension2MIME(ext);
        if (StringUtils.isEmpty(contentType)) {
            System.out.println("content type not found for: " + ext);
            return 1;
        }
        else {
            System.out.println(contentType);
            return 0;
        }
    }


    /**
     * Applies the user metas to each listed object, passing the replace flag to the setter
     * factory; it returns 0 whatever happens to individual objects.
     */
    public int setObjectsMeta(String bucketName, String objectName, Map<String, String> userDefinedMeta, boolean isReplace, String prefix, String marker, String delimiter) {
        BosClient client = createClient(this.ak, this.sk, this.endpoint);
        WorkerThreadFactory threadFactory = new WorkerThreadFactory.ObjectMetaSetterThreadFactory(userDefinedMeta, isReplace);
        ObjectIterator iterator = new BosObjectIterator(client, bucketName, objectName, prefix, marker, delimiter, "last_marker_" + bucketName + ".txt", "");
        ObjectHandler handler = new ObjectHandler(client, iterator, threadFactory, threadNumber);
        handler.handle();
        return 0;
    }


    /**
     * Uses the shared client to print the bucket owner and then each ACL entry, one per line.
     */
    private int getBucketAcl(String bucketName) {
        GetBucketAclResponse res = client.getBucketAcl(bucketName);
        Object owner = res.getOwner();
        System.out.println(owner.toString());
        for (Object acl : res.getAccessControlList()) {
            System.out.println(acl.toString());
        }
        return 0;
    }


    /**
     * Reads four columns per line: source bucket, source key, destination bucket, destination key.
     * Returns -1 only when the list file cannot be opened, and 0 otherwise.
     */
    public int renameObjects(String fileListName) {
        BosClient client = createClient(this.ak, this.sk, this.endpoint);
        String progressFileSuffix = Utils.getFileBaseName(fileListName);
        ObjectIterator iterator = null;
        try {
            iterator = new ObjectListFileIterator(fileListName, "last_marker_" + progressFileSuffix + ".txt",
                    new String[] {"srcBucketName", "srcObjectName", "dstBucketName", "dstObjectName"});
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        WorkerThreadFactory threadFactory = new WorkerThreadFactory.RenameObjectThreadFactory();
        ObjectHandler handler = new ObjectHandler(client, iterator, threadFactory, threadNumber);
        handler.handle();
        return 0;
    }



    /**
     * Lists the bucket under the old prefix with delimiter "/" and no starting marker; the factory
     * receives both prefixes so it can rewrite each key. User-supplied marker and delimiter are
     * not used here.
     */
    public int renameObjects(String bucketName, String prefix, String newPrefix) {
        BosClient client = createClient(this.ak, this.sk, this.endpoint);
        ObjectIterator iterator = new BosObjectIterator(client, bucketName, "", prefix, "", "/", "last_marker_" + bucketName + ".txt", "");
        WorkerThreadFactory threadFactory = new WorkerThreadFactory.RenamePrefixThreadFactory(prefix, newPrefix);
        ObjectHandler handler = new ObjectHandler(client, iterator, threadFactory, threadNumber);
        handler.handle();
        return 0;
    }



    /**
     * Delegates to doComputeSize and discards the total it returns.
     */
    public int computeSize(String bucketName, String prefix, int level, boolean isFriendly) {
        doComputeSize(bucketName, prefix, level, isFriendly);
        return 0;
    }



    /**
     * A canned ACL takes precedence when both -canned and -aclConfigFile are given. An invalid
     * canned name prints a message, and an empty result from the config file returns silently. No
     * objects are touched unless one of the two yields an ACL.
     */
    public void setObjectsAcl(String bucketName, String objectName, String prefix, String marker, String canned, String aclConfigFile) {
        if (StringUtils.isEmpty(bucketName)) {
            System.out.println("Missing bucketName in command line!");
            return;
        }
        CannedAccessControlList cannedAcl = null;
        String jsonObjectAcl = null;
        if (!StringUtils.isEmpty(canned)) {
            cannedAcl = Utils.convertString2CannedAccessControlList(canned);
            if (cannedAcl == null) {
                System.out.println("Invalid canned type, only PRIVATE and PUBLIC-READ are accepted!");
                return;
            }
        }
        else if (!StringUtils.isEmpty(aclConfigFile)) {
            jsonObjectAcl = Utils.converFile2JsonObjectAcl(aclConfigFile);
            if (StringUtils.isEmpty(jsonObjectAcl)) {
                return;
            }
        }
        else {
            System.out.println("Please provide one of the canned and aclConfigFile parameters!");
            return;
        }
        // The client is created only after the ACL arguments pass validation; the listing uses no
        // delimiter.
        BosClient client = createClient(this.ak, this.sk, this.endpoint);
        ObjectIterator iterator = new BosObjectIterator(client, bucketName, objectName, prefix, marker, null, "last_marker_" + bucketName + ".txt", "");
        WorkerThreadFactory threadFactory = new WorkerThreadFactory.ObjectAclSetterThreadFactory(cannedAcl, jsonObjectAcl);
        ObjectHandler handler = new ObjectHandler(client, iterator, threadFactory, threadNumber);
        handler.handle();
    }



    /**
     * Measures throughput against a temporary bucket. It uploads a buffer of testSize zero bytes,
     * downloads it, prints both speeds in KiB/s, then deletes the object and the bucket. Example:
     * 10485760 bytes in 2.0 s gives 10485760 / 2.0 / 1024 = 5120 KiB/s.
     */
    public int testSpeed(int testSize) {
        if ( testSize <= 0 )
            testSize = 10 * 1048576;	// default 10M
        BosObject object = null;
        BosObjectInputStream content = null;
        int off = 0;
        int len = testSize;
        // The same zero-filled buffer is the upload body and later the download target.
        byte b[] = new byte[len];
        long totalBytes = 0;
        double timeGap = 0;
        double uploadSpeed = 0;
        double downloadSpeed = 0;

        // A random UUID plus the current time makes the bucket name unique per run, and the object
        // gets the same name.
        String bucketName = "test-speed-" + UUID.randomUUID().toString() + "-" + System.currentTimeMillis();
        String objectName = bucketName;
        client.createBucket(bucketName);

        ByteArrayInputStream bai = new ByteArrayInputStream(b);
        PutObjectRequest putReq = new PutObjectRequest(bucketName, objectName, bai);
        // Only the putObject call is timed, not bucket creation or building the request.
        long timeStart = System.currentTimeMillis();
        client.putObject(putReq);
        long timeEnd = System.currentTimeMillis();

        timeGap = (timeEnd - timeStart) / 1000.0;
        uploadSpeed = testSize / timeGap / 1024.0;
        System.out.println(testSize + " bytes uploaded in " + timeGap + " s, speed: " + String.format("%.3f KiB/s", uploadSpeed));

        totalBytes = 0;
        timeStart = System.currentTimeMillis();
        try {
            object = client.getObject(bucketName, objectName);
            content = object.getObjectContent();
            // readLen starts at 0, so the first pass adds nothing. Each read then refills the
            // buffer from offset 0, and the loop ends when read returns -1, so totalBytes counts
            // every byte received.
            for (int readLen = 0; readLen != -1; readLen = content.read(b, off, len)) {
                totalBytes += readLen;
            }
            content.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        timeEnd = System.currentTimeMillis();

        timeGap = (timeEnd - timeStart) / 1000.0;
        downloadSpeed = totalBytes / timeGap / 1024.0;

        System.out.println(totalBytes + " bytes downloaded in " + timeGap + " s, speed: " + String.format("%.3f KiB/s", downloadSpeed));

        // The object must be removed before its bucket can be deleted.
        client.deleteObject(bucketName, objectName);
        client.deleteBucket(bucketName);
        return 0;
    }



    /**
     * Runs in two phases over one shared prefix queue. When level > 0, PrefixThreadFactory first
     * expands the queue into sub-prefixes; level is made absolute by adding
     * Utils.getPrefixLevel(prefix). ListObjectThreadFactory then drains the queue and adds object
     * sizes and counts into the atomic totals. Returns the byte total as a double.
     */
    public double doComputeSize(String bucketName, String prefix, int level, boolean isFriendly) {
        BosClient client = createClient(this.ak, this.sk, this.endpoint);
        AtomicLong totalSize = new AtomicLong(0);
        AtomicLong totalCount = new AtomicLong(0);
        ComputeSizeThreadFactory threadFactory;

        // A negative level prints a message and returns 0 before any listing.
        if (level < 0) {
            System.out.println("Parameter level is not allowed to be negative!");
            return 0;
        }

        // A concurrent queue because the worker threads of both handlers take prefixes from it,
        // and in the first phase also add to it.
        ConcurrentLinkedQueue<String> prefixs = new ConcurrentLinkedQueue<String>();
        prefixs.add(prefix);
        if (level > 0) {
            level += Utils.getPrefixLevel(prefix);
            threadFactory = new ComputeSizeThreadFactory.PrefixThreadFactory(bucketName, totalSize, totalCount, prefixs, level);
            ComputeSizeHandler handler = new ComputeSizeHandler(client, threadFactory, threadNumber);
            handler.handle();
        }

        threadFactory = new ComputeSizeThreadFactory.ListObjectThreadFactory(bucketName, totalSize, totalCount, prefixs);
        ComputeSizeHandler handle = new ComputeSizeHandler(client, threadFactory, threadNumber);
        handle.handle();

        String unit = "";
        double val = 0;
        double totalSizeDouble = totalSize.get();
        // Without -friendly the exact byte count is printed with no decimals.
        if (!isFriendly) {
            System.out.println(String.format("%s/%s total count: %d, total size: %.0fB", bucketName, prefix, totalCount.get(), totalSizeDouble));
            return totalSizeDouble;
        }
        // Picks the largest binary unit below the total, e.g. 1536 bytes prints 1.500KB and
        // 3221225472 bytes prints 3.000GB. The L on the TB bound keeps 1024^4 in long arithmetic,
        // because in int it overflows to 0.
        if (totalSizeDouble < 1024) {
            val = totalSizeDouble;
            unit = "B";
        }
        else if (totalSizeDouble < 1024 * 1024) {
            val = totalSizeDouble / 1024;
            unit = "KB";
        }
        else if (totalSizeDouble < 1024 * 1024 * 1024) {
            val = totalSizeDouble / (1024 * 1024);
            unit = "MB";
        }
        else if (totalSizeDouble < 1024 * 1024 * 1024 * 1024L) {
            val = totalSizeDouble / (1024 * 1024 * 1024);
            unit = "GB";
        }
        else {
            val = totalSizeDouble / (1024 * 1024 * 1024 * 1024L);
            unit = "TB";
        }
        System.out.println(String.format("%s/%s total count: %d, total size: %.3f%s", bucketName, prefix, totalCount.get(), val, unit));
        return totalSizeDouble;
    }



    /**
     * Prints the usage examples followed by the list of command names.
     */
    public static void printHelp() {
        printUsage();
        printSupportedCmds();
    }



    /**
     * Each line is a complete example invocation for one command; the -meta example shows "|"
     * between pairs and ":" between key and value.
     */
    public static void printUsage() {
        System.out.println("usage:");
        System.out.println("java -jar bos.jar -endpoint \"http://bj.bcebos.com\" -ak \"your_ak\" -sk \"your_sk\" -cmd LIST_OBJECTS -bucketName \"bucket01\"");
        System.out.println("java -jar bos.jar -endpoint \"http://bj.bcebos.com\" -ak \"your_ak\" -sk \"your_sk\" -cmd LIST_OBJECTS -bucketName \"bucket01\" -marker \"object_name\"");
        System.out.println("java -jar bos.jar -endpoint \"http://bj.bcebos.com\" -ak \"your_ak\" -sk \"your_sk\" -cmd LIST_OBJECTS -bucketName \"bucket01\" -prefix \"prefix\"");
        System.out.println("java -jar bos.jar -endpoint \"http://bj.bcebos.com\" -ak \"your_ak\" -sk \"your_sk\" -cmd LIST_OBJECTS -bucketName \"bucket01\" -prefix \"prefix\" -marker \"object_name\"");
        System.out.println("java -jar bos.jar -endpoint \"http://bj.bcebos.com\" -ak \"your_ak\" -sk \"your_sk\" -cmd SET_CONTENT_TYPE_BY_FILE_EXTENSION -bucketName \"bucket01\" -prefix \"prefix\" -marker \"object_name\" -defaultContentType \"application/octet-stream\" -threadNumber 10");
        System.out.println("java -jar bos.jar -endpoint \"http://bj.bcebos.com\" -ak \"your_ak\" -sk \"your_sk\" -cmd DELETE_OBJECTS -objectList \"path/to/object/list\"");
        System.out.println("java -jar bos.jar -endpoint \"http://bj.bcebos.com\" -ak \"your_ak\" -sk \"your_sk\" -cmd SET_OBJECTS_META -bucketName \"bucket01\" -meta 'cacheControl:|__user_meta__path:aa/bb|contentDisposition:attachment;filename=\"${object_basename}\"' -threadNumber 10");
        System.out.println("java -jar bos.jar -endpoint \"http://bj.bcebos.com\" -ak \"your_ak\" -sk \"your_sk\" -cmd RENAME_OBJECTS -objectList \"object-list-file\" -threadNumber 10");
        System.out.println("java -jar bos.jar -endpoint \"http://bj.bcebos.com\" -ak \"your_ak\" -sk \"your_sk\" -cmd CHANGE_PREFIX -bucketName \"bucket01\" -prefix \"old-prefix\" -newPrefix \"new-prefix\" -threadNumber 10");
        System.out.println("java -jar bos.jar -endpoint \"http://bj.bcebos.com\" -ak \"your_ak\" -sk \"your_sk\" -cmd COMPUTE_SIZE -bucketName \"bucket01\" -prefix \"prefix-string\" -threadNumber 10 -level 2");
        System.out.println("java -jar bos.jar -endpoint \"http://bj.bcebos.com\" -ak \"your_ak\" -sk \"your_sk\" -cmd SET_OBJECTS_ACL -bucketName \"bucket01\" -prefix \"prefix\" -marker \"object_name\" -canned \"PRIVATE\" -threadNumber 10");
        System.out.println("java -jar bos.jar -endpoint \"http://bj.bcebos.com\" -ak \"your_ak\" -sk \"your_sk\" -cmd SET_OBJECTS_ACL -bucketName \"bucket01\" -prefix \"prefix\" -marker \"object_name\" -aclConfigFile \"example.txt\" -threadNumber 10");

        System.out.println("");

        System.out.println("for SET_CONTENT_TYPE_BY_FILE_EXTENSION, if no defaultContentType is specified, default content type of bos will be used");

        System.out.println("");
    }



    /**
     * Lists every BosCmdType constant in declaration order, one per line.
     */
    public static void printSupportedCmds() {
        System.out.println("supported cmds are: ");
        for (BosCmdType each : BosCmdType.values())
            System.out.println("\t" + each.toString());
    }

}
