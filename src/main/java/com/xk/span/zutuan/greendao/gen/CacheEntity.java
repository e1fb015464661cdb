/*
 * A plain value object that greenDAO fills from CACHE_TABLE and writes back through CacheTableDao.
 * Every field may be null, which maps to a SQL NULL column.
 */
package com.xk.span.zutuan.greendao.gen;

/**
 * One cached response: the request bytes as a String key, the response body and its ETag.
 */
public class CacheEntity {
    private Long id;
    private String key;
    private byte[] data;
    private String etag;

    /**
     * A null id lets the database assign one on insert, and CacheTableDao then writes that id back
     * into the entity.
     */
    public CacheEntity(Long id, String key, byte[] data, String etag) {
        this.id = id;
        this.key = key;
        this.data = data;
        this.etag = etag;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getEtag() {
        return this.etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
