package com.baidubce.bosutil;

/**
 * Declaration order fixes ordinal() and values() order, so inserting or reordering constants
 * changes both.
 */
public enum BosCmdType {
    /**
     * list objects with prefix
     */
    LIST_OBJECTS,
    /**
     * set content-type by file extension
     */
    SET_CONTENT_TYPE_BY_FILE_EXTENSION,
    /**
     * get object meta information, include custom meta
     */
    GET_OBJECTS_META,
    /**
     * delete objects
     */
    DELETE_OBJECTS,
    /**
     * set object meta data
     */
    SET_OBJECTS_META,
    /**
     * test content type
     */
    TEST_CONTENT_TYPE,
    /**
     * rename objects
     */
    RENAME_OBJECTS,
    /**
     * change object prefix
     */
    CHANGE_PREFIX,

    /**
     * compute bucket data size
     */
    COMPUTE_SIZE,

    /**
     * test transfer speed
     */
    TEST_SPEED,

    /**
     * set object acl
     */
    SET_OBJECTS_ACL
}
