/*
 * Each nested factory turns one listed BOS object into an unstarted Thread that performs one
 * operation on it through the shared BosClient. A factory holds the operation's settings and
 * passes them, with the object's bucket and key, to a thread constructor, which stores them in the
 * ObjectHandlerThread fields. Metadata and content-type changes copy the object onto itself with
 * new metadata. A rename copies the object and then deletes the source. Failures are caught inside
 * run() and printed, so a failed object does not stop the caller's other threads.
 */
package com.baidubce.bosutil;

import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.BosObject;
import com.baidubce.services.bos.model.CannedAccessControlList;
import com.baidubce.services.bos.model.CopyObjectRequest;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.baidubce.services.bos.model.SetObjectAclRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public interface WorkerThreadFactory {
    /**
     * Returns a thread built for bosObject without starting it; the caller decides when to start
     * and join it.
     */
    Thread getWorkerThread(BosClient client, BosObject bosObject);

    /**
     * Common base whose public client, bucket and object fields are filled in by every subclass
     * constructor before run() reads them.
     */
    class ObjectHandlerThread extends Thread {
        public BosClient client = null;
        public String bucket = null;
        public String object = null;
    }

    /**
     * This class generates threads for setting object's metadata
     *
     * Keys naming a non-final field of ObjectMetadata set that field; in their values
     * '${object_basename}' is replaced with the base file name of the object key.
     * Keys starting with '__user_meta__' set the user metadata named by the rest of the key.
     */
    class ObjectMetaSetterThreadFactory implements WorkerThreadFactory {
        /**
         * The same map instance goes to every thread this factory creates, so changing it after
         * threads are built changes what they apply.
         */
        private Map<String, String> metadata;
        /**
         * When true, threads build metadata from an empty ObjectMetadata instead of reading the
         * object's current metadata first.
         */
        private boolean isReplace;

        public ObjectMetaSetterThreadFactory(Map<String, String> metadata, boolean isReplace) {
            this.metadata = metadata;
            this.isReplace = isReplace;
        }

        public Thread getWorkerThread(BosClient client, BosObject bosObject) {
            return new ObjectMetaSetterThread(client, bosObject.getBucketName(), bosObject.getKey(),
                    this.metadata, this.isReplace);
        }
    }

    class ObjectMetaSetterThread extends ObjectHandlerThread {
        /**
         * Built once when the class loads, from the fields declared directly on ObjectMetadata.
         * Keys in meta must match these Java field names exactly, for example
         * "contentDisposition", to be applied.
         */
        private static Map<String, Field> objectMetaFields = new HashMap<String, Field>();

        static {
            Field[] metaFields = ObjectMetadata.class.getDeclaredFields();
            for (Field field : metaFields) {
                objectMetaFields.put(field.getName(), field);
            }
        }

        private Map<String, String> meta;
        private boolean isReplace = false;

        public ObjectMetaSetterThread(BosClient client, String bucket, String object, Map<String, String> meta, boolean isReplace) {
            this.client = client;
            this.bucket = bucket;
            this.object = object;
            // A null map becomes an empty one so that run() can call size() and entrySet() without
            // a null check.
            if (meta == null) {
                this.meta = new HashMap<String, String>();
            } else {
                this.meta = meta;
            }
            this.isReplace = isReplace;
        }

        public void run() {
            try {
                // With isReplace false and no entries there is nothing to merge, so no request is
                // sent. With isReplace true and no entries, the copy still runs with an empty
                // ObjectMetadata and an empty user-metadata map.
                if (!isReplace && meta.size() < 1) return; // nothing to change
                CopyObjectRequest copyReq = new CopyObjectRequest(this.bucket, this.object, this.bucket, this.object);
                ObjectMetadata objMeta = new ObjectMetadata();
                Map<String, String> userMeta = new HashMap<String, String>();
                // In merge mode the object's current metadata is the starting point, so fields not
                // named in meta keep their values. The user-metadata map taken from it is extended
                // in place and set back before the copy.
                if (!isReplace) {
                    objMeta = this.client.getObjectMetadata(this.bucket, this.object);
                    userMeta = objMeta.getUserMetadata();
                }
                System.out.println(meta);
                for (Map.Entry<String, String> each : meta.entrySet()) {

                    // A key that is neither a declared field name nor prefixed with
                    // '__user_meta__' matches neither branch and is ignored without a message.
                    Field field = objectMetaFields.get(each.getKey());
                    if (field != null) {
                        // Final fields such as constants cannot be assigned by reflection, so they
                        // are skipped.
                        if ((field.getModifiers() & Modifier.FINAL) != 0)
                            continue;
                        try {
                            field.setAccessible(true);
                            String metaVal = "";
                            // Content-Disposition carries the file name in a header, so the base
                            // name is URL-encoded as UTF-8 first. For a base name "a b.txt",
                            // URLEncoder gives "a+b.txt", so "attachment;
                            // filename=${object_basename}" becomes "attachment; filename=a+b.txt".
                            if (each.getKey().equals("contentDisposition")) {
                                metaVal = each.getValue().replaceAll("\\$\\{object_basename\\}", URLEncoder.encode(Utils.getFileBaseNameWithExt(this.object), "utf8"));
                            } else {
                                // Every other field gets the base name substituted literally,
                                // without encoding.
                                metaVal = each.getValue().replace("${object_basename}", Utils.getFileBaseNameWithExt(this.object));
                            }
                            // The value is always a String. A field of another type makes set()
                            // throw IllegalArgumentException, which is printed, and the loop moves
                            // on to the next entry.
                            field.set(objMeta, metaVal);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else if (each.getKey().toLowerCase().startsWith("__user_meta__")) {
                        // The prefix test ignores case, but the name is cut by length, so
                        // "__USER_META__Owner" stores user metadata "Owner" with its case kept.
                        userMeta.put(each.getKey().substring("__user_meta__".length()), each.getValue());
                    }
                }
                System.out.println(objMeta);
                // In replace mode userMeta started empty, so only the '__user_meta__' entries from
                // meta remain on the object.
                objMeta.setUserMetadata(userMeta);
                copyReq.setNewObjectMetadata(objMeta);
                // A copy with the same source and destination is how the new metadata is written
                // to the existing object.
                this.client.copyObject(copyReq);
            } catch (Exception e) {
                System.out.println("Error occurs when set meta data:  " +
                        this.bucket + "/" + this.object + e.getMessage());
            }
        }
    }

    class ContentTypeSetterThreadFactory implements WorkerThreadFactory {
        /**
         * A null default means an object whose type cannot be resolved is left untouched; any
         * non-null default is applied as the fallback.
         */
        String defaultContentType = "";
        private Map<String, String> userContentType;

        public ContentTypeSetterThreadFactory(String defaultContentType, Map<String, String> userContentType) {
            this.defaultContentType = defaultContentType;
            this.userContentType = userContentType;
        }

        public Thread getWorkerThread(BosClient client, BosObject bosObject) {
            return new ContentTypeSetterThread(client, bosObject.getBucketName(), bosObject.getKey(),
                    defaultContentType, userContentType);
        }
    }

    class ContentTypeSetterThread extends ObjectHandlerThread {
        private String defaultContentType = "";
        /**
         * Lookup table keyed by "*", ".*" or an extension as returned by Utils.getFileExtension; a
         * null argument leaves this empty map in place.
         */
        private Map<String, String> userContentType = new HashMap<String, String>();


        public ContentTypeSetterThread(BosClient client, String bucket, String object,
                                       String defaultContentType, Map<String, String> userContentType) {
            this.client = client;
            this.bucket = bucket;
            this.object = object;
            this.defaultContentType = defaultContentType;
            if (userContentType != null) {
                this.userContentType = userContentType;
            }
        }

        public void run() {
            try {
                CopyObjectRequest copyReq = new CopyObjectRequest(this.bucket, this.object, this.bucket, this.object);
                String fileExtension = Utils.getFileExtension(this.object);
                // Later checks overwrite earlier ones, so the priority is: the default, then the
                // MIME type for the extension, then "*", then ".*" (only when there is an
                // extension), then an exact extension entry. With both "*" and the object's
                // extension present in the map, the extension entry wins.
                String contentType = this.defaultContentType;
                String convertedFileExtention = MIME.convertFileExtension2MIME(fileExtension);
                if ((!StringUtils.isEmpty(fileExtension)) && (!StringUtils.isEmpty(convertedFileExtention))) {
                    contentType = convertedFileExtention;
                }
                if ((!StringUtils.isEmpty(fileExtension)) && (StringUtils.isEmpty(convertedFileExtention))) {
                    System.out.println(object + " MIME type not found");
                }
                if (!StringUtils.isEmpty(this.userContentType.get("*"))) {
                    contentType = this.userContentType.get("*");
                }
                if ((!StringUtils.isEmpty(this.userContentType.get(".*"))) && (!StringUtils.isEmpty(fileExtension))) {
                    contentType = this.userContentType.get(".*");
                }
                if (!StringUtils.isEmpty(this.userContentType.get(fileExtension))) {
                    contentType = this.userContentType.get(fileExtension);
                }
                // Past this check contentType is never null: it starts as the default and is only
                // replaced by non-empty values, and the null-default case with nothing resolved
                // returns here. An empty non-null default therefore still continues.
                if ((this.defaultContentType == null) && (StringUtils.isEmpty(contentType))) {
                    return;
                }
                ObjectMetadata objMeta = this.client.getObjectMetadata(this.bucket, this.object);
                // Skips the copy when the type already matches, ignoring case, so unchanged
                // objects cost only one metadata read.
                if (contentType.equalsIgnoreCase(objMeta.getContentType())) {
                    return;
                }
                // The fetched metadata is reused, so all other fields and the user metadata are
                // carried over unchanged by the copy.
                objMeta.setContentType(contentType);
                copyReq.setNewObjectMetadata(objMeta);
                this.client.copyObject(copyReq);
            } catch (Throwable t1) {
                System.out.println("Error: " +
                        this.bucket + " " + this.object + " " + t1.getMessage());
            }
        }
    }

    class ObjectDeleterThreadFactory implements WorkerThreadFactory {
        public Thread getWorkerThread(BosClient client, BosObject bosObject) {
            return new ObjectDeleterThread(client, bosObject.getBucketName(), bosObject.getKey());
        }
    }

    class ObjectDeleterThread extends ObjectHandlerThread {

        public ObjectDeleterThread(BosClient client, String bucketName, String objectName) {
            this.client = client;
            this.bucket = bucketName;
            this.object = objectName;
        }

        @Override
        public void run() {
            try {
                this.client.deleteObject(this.bucket, this.object);
            } catch (Throwable t1) {
                System.out.printf("Deletion [%s %s] failed: %s\n",
                        this.bucket, this.object, t1.getMessage());
                // Returning here keeps the success line from being printed after a failure.
                return;
            }
            System.out.printf("Deletion [%s %s] success\n",
                    this.bucket, this.object);
        }
    }

    class ObjectDeleterPreviewThreadFactory implements WorkerThreadFactory {
        public Thread getWorkerThread(BosClient client, BosObject bosObject) {
            return new ObjectDeleterPreviewThread(client, bosObject.getBucketName(), bosObject.getKey());
        }
    }

    class ObjectDeleterPreviewThread extends ObjectHandlerThread {

        public ObjectDeleterPreviewThread(BosClient client, String bucketName, String objectName) {
            this.client = client;
            this.bucket = bucketName;
            this.object = objectName;
        }

        @Override
        public void run() {
            // Makes no client call; it only lists the objects that the deleter factory would
            // remove, for a dry run.
            System.out.printf("File [%s %s] will be deleted\n",
                    this.bucket, this.object);
        }
    }

    class ObjectMetaGetterThreadFactory implements WorkerThreadFactory {
        public Thread getWorkerThread(BosClient client, BosObject bosObject) {
            return new ObjectMetaGetterThread(client, bosObject.getBucketName(), bosObject.getKey());
        }
    }

    class ObjectMetaGetterThread extends ObjectHandlerThread {

        public ObjectMetaGetterThread(BosClient client, String bucketName, String objectName) {
            this.client = client;
            this.bucket = bucketName;
            this.object = objectName;
        }

        @Override
        public void run() {
            try {
                ObjectMetadata meta = this.client.getObjectMetadata(this.bucket, this.object);
                // Reads every field declared on the runtime metadata class, private ones included,
                // via setAccessible, and prints each one as "name = value".
                Class<?> clazz = meta.getClass();
                Field[] fields = clazz.getDeclaredFields();
                StringBuilder sb = new StringBuilder();
                int maxIndex = fields.length - 1;
                for (int i = 0; i <= maxIndex; i++) {
                    fields[i].setAccessible(true);
                    try {
                        sb.append(fields[i].getName()).append(" = ").append(fields[i].get(meta));
                        // A newline goes between entries but not after the last one, so the output
                        // ends without a blank line.
                        if (i != maxIndex) sb.append("\n");
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                // Treats every char of the fields as one ISO-8859-1 byte and decodes those bytes as
                // UTF-8. This restores UTF-8 text that was read one byte per char; the key, already
                // decoded, is printed as it is.
                System.out.println("\n" + this.bucket + "/" + this.object + "\n" + new String(sb.toString().getBytes("ISO-8859-1"), "utf8"));

            } catch (Throwable t1) {
                System.out.println("Failed to get object meta: " + t1.getMessage());
            }
        }
    }

    class RenameObjectThreadFactory implements WorkerThreadFactory {
        public Thread getWorkerThread(BosClient client, BosObject bosObject) {
            // The BosObject's key is not used. Source and destination come from its user metadata
            // under srcBucketName, srcObjectName, dstBucketName and dstObjectName, and a missing
            // entry is passed on as null.
            ObjectMetadata objMeta = bosObject.getObjectMetadata();
            Map<String, String> userMetadata = objMeta.getUserMetadata();
            return new RenameObjectThread(client,
                    userMetadata.get("srcBucketName"), userMetadata.get("srcObjectName"),
                    userMetadata.get("dstBucketName"), userMetadata.get("dstObjectName"));
        }
    }

    class RenamePrefixThreadFactory implements WorkerThreadFactory {
        String prefix = "";
        String newPrefix = "";

        public RenamePrefixThreadFactory(String prefix, String targetPrefix) {
            this.prefix = prefix;
            this.newPrefix = targetPrefix;
        }

        /**
         * Removes as many leading characters as the prefix has and puts newPrefix in their place,
         * without checking that the key actually starts with the prefix. With prefix "a/",
         * newPrefix "b/" and key "a/x.txt", the result is "b/x.txt". A key no longer than the
         * prefix becomes just "b/".
         */
        public Thread getWorkerThread(BosClient client, BosObject bosObject) {
            String bucket = bosObject.getBucketName();
            String object = bosObject.getKey();
            String newObject = newPrefix;
            if (object.length() > prefix.length()) {
                newObject += object.substring(prefix.length());
            }
            // The rename stays within the object's own bucket.
            return new RenameObjectThread(client, bucket, object, bucket, newObject);
        }
    }

    class RenameObjectThread extends ObjectHandlerThread {
        String newBucket = "";
        String newObject = "";

        public RenameObjectThread(BosClient client, String bucketName, String objectName,
                                  String newBucket, String newObject) {
            this.client = client;
            this.bucket = bucketName;
            this.object = objectName;
            this.newBucket = newBucket;
            this.newObject = newObject;
        }

        @Override
        public void run() {
            try {
                try {
                    // The copy comes first; if it fails, the method returns before deleting, so
                    // the source object is never lost.
                    this.client.copyObject(this.bucket, this.object, this.newBucket, this.newObject);
                } catch (Throwable t) {
                    System.out.println("Failed to copy object while renaming: " + bucket + "/" + object + ". Error: " + t.getMessage());
                    return;
                }
                // Reached only after a successful copy. If this delete fails, the object exists
                // under both names and the outer handler reports it.
                this.client.deleteObject(this.bucket, this.object);
            } catch (Throwable t1) {
                System.out.println("Failed to delete object while renaming: " + bucket + "/" + object + ". Error: " + t1.getMessage());
            }
        }
    }

    class ObjectAclSetterThreadFactory implements WorkerThreadFactory {
        private CannedAccessControlList cannedAcl;
        private String jsonObjectAcl = "";

        public ObjectAclSetterThreadFactory(CannedAccessControlList cannedAcl, String jsonObjectAcl) {
            this.cannedAcl = cannedAcl;
            this.jsonObjectAcl = jsonObjectAcl;
        }

        public Thread getWorkerThread(BosClient client, BosObject bosObject) {
            return new ObjectAclSetterThread(client, bosObject.getBucketName(), bosObject.getKey(), cannedAcl, jsonObjectAcl);
        }
    }

    class ObjectAclSetterThread extends ObjectHandlerThread {
        private CannedAccessControlList cannedAcl;
        private String jsonObjectAcl = "";

        public ObjectAclSetterThread(BosClient client, String bucket, String object, CannedAccessControlList cannedAcl, String jsonObjectAcl) {
            this.client = client;
            this.bucket = bucket;
            this.object = object;
            this.cannedAcl = cannedAcl;
            this.jsonObjectAcl = jsonObjectAcl;
        }

        @Override
        public void run() {
            try {
                SetObjectAclRequest setObjectAclRequest;
                // A canned ACL takes precedence; the JSON ACL string is used only when no canned
                // ACL was given.
                if (cannedAcl != null) {
                    setObjectAclRequest = new SetObjectAclRequest(this.bucket, this.object, this.cannedAcl);
                } else {
                    setObjectAclRequest = new SetObjectAclRequest(this.bucket, this.object, this.jsonObjectAcl);
                }
                this.client.setObjectAcl(setObjectAclRequest);
            } catch (Throwable t1) {
                System.out.println("Error: " +
                        this.bucket + " " + this.object + " " + t1.getMessage());
            }
        }
    }
}
