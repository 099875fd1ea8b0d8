package com.tencent.hlyyb.common.report;

import java.util.Collection;
import java.util.Map;

/**
 * Persistent store of the record lines that wait for upload.
 */
public abstract class BaseRecordStore
{
    /**
     * Stores one record line and returns its id, or -1 when it could not be stored.
     */
    public abstract long insert(String content);

    /**
     * The waiting record lines by id, oldest first.
     */
    public abstract Map<Long, String> query();

    /**
     * Drops the records with these ids.
     */
    public abstract void delete(Collection<Long> ids);
}
