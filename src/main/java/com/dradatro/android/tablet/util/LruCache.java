package com.dradatro.android.tablet.util;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple generic cache.
 * <p/>
 * The max size is fixed at 20 entries. When an entry is added and the cache is full, the oldest entry is removed.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public final class LruCache<K, V> {

    /**
     * Number of cache entries.
     */
    private AtomicInteger size;

    /**
     * Maximum size.
     */
    private int maxSize;

    /**
     * Cache map.
     */
    private Map<K, Entry<V>> map;

    /**
     * Cache keys used to remove the oldest item first.
     */
    private Queue<K> keys;

    /**
     * Creates a new instance of the cache.
     *
     * @param maxSize not used, the max size is always 20
     */
    public LruCache(final int maxSize) {
        // The argument is not used; the limit is always 20 entries.
        this.maxSize = 20;
        this.size = new AtomicInteger();
        this.map = new ConcurrentHashMap<K, Entry<V>>(20);
        this.keys = new ConcurrentLinkedQueue<K>();
    }

    /**
     * Returns the item value for the given key.
     *
     * @param key the key
     *
     * @return the value, maybe null
     */
    public V get(final K key) {
        // Null keys are rejected before they reach the ConcurrentHashMap, which does not accept
        // them.
        if(key == null) {
            throw new IllegalArgumentException("Invalid Key.");
        }

        final Entry<V> entry = this.map.get(key);

        V value = null;

        if (entry != null) {
            long expiry = entry.getExpiry();

            // -1 means the entry never expires. An expired entry is removed and read as null.
            if(expiry != -1 && System.currentTimeMillis() > expiry) {
                removeEntry(key);
            }
            else {
                value = entry.getValue();
            }
        }

        return value;
    }

    /**
     * Puts an entry into the cache. If the max size us reached the oldest entry (first added) is removed.
     *
     * @param key    the key
     * @param value  the value
     * @param expiry ignored, entries never expire
     */
    public void put(final K key, final V value, int expiry) {

        if(key == null) {
            throw new IllegalArgumentException("Invalid Key.");
        }

        if(value == null) {
            throw new IllegalArgumentException("Invalid Value.");
        }

        // The count grows only for new keys, so overwriting a key keeps the size.
        if(!this.map.containsKey(key)) {
            this.size.incrementAndGet();
            while(this.size.get() > this.maxSize) {
                // Removes keys in the order they were put, not the order they were read. Reads
                // never refresh an entry.
                removeEntry(this.keys.poll());
            }
        }

        // The expiry argument is not used; every entry is stored as never expiring.
        this.map.put(key, new Entry<V>(-1, value));
        this.keys.add(key);
    }

    /**
     * Removes an entry from the map.
     *
     * @param key the key
     *
     * @return true if the entry was removed
     */
    private boolean removeEntry(final K key) {
        V value = null;

        // A null key, or one already gone, leaves the count unchanged.
        if(key != null && this.map.get(key) != null) {
            this.size.decrementAndGet();
            value = this.map.remove(key).getValue();
        }

        // True only when an entry with a value was actually removed.
        return value != null;
    }

    /**
     * Cache entry.
     */
    private final class Entry<V> {

        /**
         * Expiry time of the entry.
         */
        private long expiresAt;

        /**
         * Value of the entry.
         */
        private V value;

        /**
         * Creates a new instance of the entry.
         *
         * @param expiresAt the time in ms
         * @param value the value
         */
        public Entry(final long expiresAt, final V value) {
            // Time in milliseconds, or -1 for no expiry.
            this.expiresAt = expiresAt;
            this.value = value;
        }

        /**
         * Gets the value of expiresAt.
         *
         * @return the expiresAt
         */
        public long getExpiry() {
            return this.expiresAt;
        }

        /**
         * Gets the value of value.
         *
         * @return the value
         */
        public V getValue() {
            return this.value;
        }
    }

}
