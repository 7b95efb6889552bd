// Stand-in for the storage service client library and the service behind it (see README), which
// can't be reached from here. The buckets live in the local folder that the endpoint names: a
// bucket is a sub-folder, an object a file under it whose key is its relative path. An object's
// metadata and ACL are kept in a properties file at .meta/<bucket>/<key>, which listings never show.
package com.baidubce.services.bos;

import com.baidubce.BceServiceException;
import com.baidubce.services.bos.model.BosObject;
import com.baidubce.services.bos.model.BosObjectSummary;
import com.baidubce.services.bos.model.BucketSummary;
import com.baidubce.services.bos.model.CopyObjectRequest;
import com.baidubce.services.bos.model.GetBucketAclResponse;
import com.baidubce.services.bos.model.ListBucketsRequest;
import com.baidubce.services.bos.model.ListBucketsResponse;
import com.baidubce.services.bos.model.ListObjectsRequest;
import com.baidubce.services.bos.model.ListObjectsResponse;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.baidubce.services.bos.model.SetObjectAclRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class BosClient {
    private static final String META_FOLDER = ".meta";
    private static final String USER_META = "userMetadata.";
    private static final String ACL = "acl";

    private BosClientConfiguration config;

    public BosClient(BosClientConfiguration config) {
        this.config = config;
    }

    public synchronized ListBucketsResponse listBuckets(ListBucketsRequest request) {
        ListBucketsResponse response = new ListBucketsResponse();
        File[] folders = store().listFiles();
        Arrays.sort(folders);
        for (File folder : folders) {
            if (folder.isDirectory() && !folder.getName().startsWith(".")) {
                response.getBuckets().add(new BucketSummary(folder.getName()));
            }
        }
        return response;
    }

    public synchronized void createBucket(String bucketName) {
        if (!new File(store(), bucketName).mkdir()) {
            throw new BceServiceException("BucketAlreadyExists", "The bucket can't be created: " + bucketName);
        }
    }

    public synchronized void deleteBucket(String bucketName) {
        File bucket = bucketFolder(bucketName);
        if (!keys(bucket).isEmpty()) {
            throw new BceServiceException("BucketNotEmpty", "The bucket still holds objects: " + bucketName);
        }
        try {
            FileUtils.deleteDirectory(bucket);
            FileUtils.deleteDirectory(new File(new File(store(), META_FOLDER), bucketName));
        } catch (IOException e) {
            throw new BceServiceException("InternalError", e.getMessage());
        }
    }

    public synchronized GetBucketAclResponse getBucketAcl(String bucketName) {
        try {
            // A bucket's ACL can't be set here, so it holds the default: its owner has full control.
            String owner = Files.getOwner(bucketFolder(bucketName).toPath()).getName();
            return new GetBucketAclResponse(owner, Collections.singletonList(owner + ": FULL_CONTROL"));
        } catch (IOException e) {
            throw new BceServiceException("InternalError", e.getMessage());
        }
    }

    /**
     * Keys come in order after the marker; with a delimiter, the keys that hold it after the
     * prefix are folded into common prefixes, which count towards maxKeys.
     */
    public synchronized ListObjectsResponse listObjects(ListObjectsRequest request) {
        String bucketName = request.getBucketName();
        File bucket = bucketFolder(bucketName);
        String prefix = StringUtils.defaultString(request.getPrefix());
        String marker = StringUtils.defaultString(request.getMarker());
        String delimiter = StringUtils.defaultString(request.getDelimiter());
        ListObjectsResponse response = new ListObjectsResponse();
        String last = null;
        int count = 0;
        for (String key : keys(bucket)) {
            if (!key.startsWith(prefix) || key.compareTo(marker) <= 0) {
                continue;
            }
            int end = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
            String commonPrefix = end < 0 ? null : key.substring(0, end + delimiter.length());
            if (commonPrefix != null && (commonPrefix.equals(last) || commonPrefix.compareTo(marker) <= 0)) {
                continue;
            }
            if (count == request.getMaxKeys()) {
                response.setNextMarker(last);
                break;
            }
            if (commonPrefix != null) {
                response.getCommonPrefixes().add(commonPrefix);
                last = commonPrefix;
            } else {
                response.getContents().add(summary(bucketName, key, new File(bucket, key)));
                last = key;
            }
            count += 1;
        }
        return response;
    }

    public synchronized void putObject(PutObjectRequest request) {
        File file = new File(bucketFolder(request.getBucketName()), request.getKey());
        try {
            FileUtils.copyInputStreamToFile(request.getInputStream(), file);
        } catch (IOException e) {
            throw new BceServiceException("InternalError", e.getMessage());
        }
        metaFile(request.getBucketName(), request.getKey()).delete();
    }

    public synchronized BosObject getObject(String bucketName, String key) {
        BosObject object = new BosObject();
        object.setBucketName(bucketName);
        object.setKey(key);
        object.setObjectMetadata(getObjectMetadata(bucketName, key));
        try {
            object.setObjectContent(new BosObjectInputStream(new FileInputStream(objectFile(bucketName, key))));
        } catch (IOException e) {
            throw new BceServiceException("InternalError", e.getMessage());
        }
        return object;
    }

    public synchronized ObjectMetadata getObjectMetadata(String bucketName, String key) {
        BosObjectSummary summary = summary(bucketName, key, objectFile(bucketName, key));
        ObjectMetadata metadata = new ObjectMetadata();
        Properties properties = properties(bucketName, key);
        for (Field field : stringFields()) {
            setField(field, metadata, properties.getProperty(field.getName()));
        }
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(USER_META)) {
                metadata.getUserMetadata().put(name.substring(USER_META.length()), properties.getProperty(name));
            }
        }
        metadata.setContentLength(summary.getSize());
        metadata.setETag(summary.getETag());
        metadata.setLastModified(summary.getLastModified());
        metadata.setStorageClass(summary.getStorageClass());
        return metadata;
    }

    public synchronized void deleteObject(String bucketName, String key) {
        objectFile(bucketName, key).delete();
        metaFile(bucketName, key).delete();
    }

    /**
     * The destination takes the request's new metadata, or the source's when it has none; a copy
     * onto itself only rewrites the metadata.
     */
    public synchronized void copyObject(CopyObjectRequest request) {
        String bucketName = request.getBucketName();
        String key = request.getKey();
        File source = objectFile(request.getSourceBucketName(), request.getSourceKey());
        ObjectMetadata metadata = request.getNewObjectMetadata();
        if (metadata == null) {
            metadata = getObjectMetadata(request.getSourceBucketName(), request.getSourceKey());
        }
        File destination = new File(bucketFolder(bucketName), key);
        Properties properties = new Properties();
        if (source.equals(destination)) {
            String acl = properties(bucketName, key).getProperty(ACL);
            if (acl != null) {
                properties.setProperty(ACL, acl);
            }
        } else {
            try {
                FileUtils.copyFile(source, destination);
            } catch (IOException e) {
                throw new BceServiceException("InternalError", e.getMessage());
            }
        }
        for (Field field : stringFields()) {
            Object value = getField(field, metadata);
            if (value != null) {
                properties.setProperty(field.getName(), (String) value);
            }
        }
        for (Map.Entry<String, String> each : metadata.getUserMetadata().entrySet()) {
            properties.setProperty(USER_META + each.getKey(), each.getValue());
        }
        store(bucketName, key, properties);
    }

    public void copyObject(String sourceBucketName, String sourceKey, String bucketName, String key) {
        copyObject(new CopyObjectRequest(sourceBucketName, sourceKey, bucketName, key));
    }

    public synchronized void setObjectAcl(SetObjectAclRequest request) {
        objectFile(request.getBucketName(), request.getKey());
        Properties properties = properties(request.getBucketName(), request.getKey());
        if (request.getCannedAcl() != null) {
            properties.setProperty(ACL, request.getCannedAcl().toString());
        } else {
            // The JSON ACL is stored as given without being parsed, whereas the real service
            // checks it and answers malformed JSON with an error.
            properties.setProperty(ACL, request.getJsonObjectAcl());
        }
        store(request.getBucketName(), request.getKey(), properties);
    }

    private File store() {
        // The endpoint is read as a local folder path rather than as the service host that the
        // real client sends HTTP requests to. Calls fail with InvalidEndpoint when that folder is
        // missing.
        File store = new File(config.getEndpoint());
        if (!store.isDirectory()) {
            throw new BceServiceException("InvalidEndpoint", "The endpoint is not a local store folder: " + config.getEndpoint());
        }
        return store;
    }

    private File bucketFolder(String bucketName) {
        File bucket = new File(store(), StringUtils.defaultString(bucketName));
        if (StringUtils.isEmpty(bucketName) || bucketName.startsWith(".") || !bucket.isDirectory()) {
            throw new BceServiceException("NoSuchBucket", "The specified bucket does not exist: " + bucketName);
        }
        return bucket;
    }

    private File objectFile(String bucketName, String key) {
        File file = new File(bucketFolder(bucketName), StringUtils.defaultString(key));
        if (StringUtils.isEmpty(key) || !file.isFile()) {
            throw new BceServiceException("NoSuchKey", "The specified key does not exist: " + bucketName + "/" + key);
        }
        return file;
    }

    private File metaFile(String bucketName, String key) {
        return new File(new File(new File(store(), META_FOLDER), bucketName), key);
    }

    private static List<String> keys(File bucket) {
        Path root = bucket.toPath();
        try (Stream<Path> paths = Files.walk(root)) {
            return paths.filter(Files::isRegularFile)
                    .map(path -> root.relativize(path).toString().replace(File.separatorChar, '/'))
                    .sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new BceServiceException("InternalError", e.getMessage());
        }
    }

    private static BosObjectSummary summary(String bucketName, String key, File file) {
        try (InputStream in = new DigestInputStream(new FileInputStream(file), MessageDigest.getInstance("MD5"))) {
            IOUtils.consume(in);
            String eTag = String.format("%032x", new BigInteger(1, ((DigestInputStream) in).getMessageDigest().digest()));
            // The storage class is fixed at STANDARD here, while the real service reports the
            // class each object was stored in.
            return new BosObjectSummary(bucketName, key, file.length(), new Date(file.lastModified()), eTag, "STANDARD");
        } catch (Exception e) {
            throw new BceServiceException("InternalError", e.getMessage());
        }
    }

    private Properties properties(String bucketName, String key) {
        Properties properties = new Properties();
        File file = metaFile(bucketName, key);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new BceServiceException("InternalError", e.getMessage());
            }
        }
        return properties;
    }

    private void store(String bucketName, String key, Properties properties) {
        File file = metaFile(bucketName, key);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new BceServiceException("InternalError", e.getMessage());
        }
    }

    private static List<Field> stringFields() {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : ObjectMetadata.class.getDeclaredFields()) {
            if (field.getType() == String.class) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object getField(Field field, ObjectMetadata metadata) {
        try {
            return field.get(metadata);
        } catch (IllegalAccessException e) {
            throw new BceServiceException("InternalError", e.getMessage());
        }
    }

    private static void setField(Field field, ObjectMetadata metadata, String value) {
        try {
            field.set(metadata, value);
        } catch (IllegalAccessException e) {
            throw new BceServiceException("InternalError", e.getMessage());
        }
    }
}
