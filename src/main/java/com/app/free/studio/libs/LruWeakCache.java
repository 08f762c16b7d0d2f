package com.app.free.studio.libs;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A strong LRU of at most maxSize entries, backed by weak references. An evicted value can still be
 * returned until the garbage collector clears it.
 */
public final class LruWeakCache<K, V>
{
    private ReferenceQueue<V> queue;
    private final HashMap<K, WeakValue<K, V>> weakRefs;
    private final HashMap<K, V> strongCache;
    
    public LruWeakCache(final int maxSize) {
        this.weakRefs = new HashMap<K, WeakValue<K, V>>();
        this.queue = new ReferenceQueue<V>();
        // Access-order mode makes get() refresh recency, so the least recently used entry is
        // evicted first.
        this.strongCache = new LinkedHashMap<K, V>(maxSize, 0.75f, true) {
            @Override
            protected final boolean removeEldestEntry(final Map.Entry<K, V> entry) {
                return this.size() > maxSize;
            }
        };
    }
    
    private void expungeStaleEntries() {
        // Drops the map entries whose values have been collected, so weakRefs does not keep dead
        // keys. A key put again since then holds a newer reference, which stays.
        WeakValue<K, V> weakValue = (WeakValue<K, V>)this.queue.poll();
        while (weakValue != null) {
            if (this.weakRefs.get(weakValue.key) == weakValue) {
                this.weakRefs.remove(weakValue.key);
            }
            weakValue = (WeakValue<K, V>)this.queue.poll();
        }
    }
    
    public final synchronized V put(final K key, final V v) {
        this.expungeStaleEntries();
        this.strongCache.put(key, v);
        final WeakValue<K, V> weakValue = this.weakRefs.put(key, new WeakValue<K, V>(key, v, this.queue));
        // Returns the previous value only if it is still reachable.
        return (weakValue == null) ? null : weakValue.get();
    }
    
    public final synchronized V get(final K k) {
        this.expungeStaleEntries();
        V v = this.strongCache.get(k);
        if (v == null) {
            final WeakValue<K, V> weakValue = this.weakRefs.get(k);
            if (weakValue == null) {
                v = null;
            }
            else {
                v = weakValue.get();
            }
        }
        return v;
    }
    
    public final synchronized void clear() {
        this.strongCache.clear();
        this.weakRefs.clear();
        // A fresh queue makes references enqueued before clear() unable to remove entries put
        // afterwards.
        this.queue = new ReferenceQueue<V>();
    }
    
    static final class WeakValue<K, V> extends WeakReference<V>
    {
        K key;
        
        public WeakValue(final K key, final V v, final ReferenceQueue referenceQueue) {
            super(v, referenceQueue);
            this.key = key;
        }
    }
}
