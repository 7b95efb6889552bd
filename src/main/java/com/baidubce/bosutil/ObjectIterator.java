package com.baidubce.bosutil;

import com.baidubce.services.bos.model.BosObject;

import java.util.Iterator;

/**
 * A iterator as a chain of Bos object
 */
public interface ObjectIterator extends Iterator<BosObject> {
}
