// Stand-in for Play services' AbstractDataBuffer.
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Releasable;

import java.util.*;

public class AbstractDataBuffer<T> implements Iterable<T>, Releasable {
    final List<T> items;

    /**
     * Takes a copied list, not the library's DataHolder.
     */
    public AbstractDataBuffer(Collection<T> items) { this.items = new ArrayList<>(items); }
    public int getCount() { return items.size(); }
    public T get(int i) { return items.get(i); }
    public Iterator<T> iterator() { return items.iterator(); }
    public void release() { items.clear(); }
}
