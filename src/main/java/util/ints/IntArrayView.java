/*
 * Exposes the int range [fromIndex, toIndex) of an array as a fixed-size List of Integer, keeping
 * the array reference instead of copying it. Reads box the stored int, set writes straight into
 * the array, and subList returns another view on the same array. Views sharing an array therefore
 * see each other's writes. add and remove come from AbstractList, which throws
 * UnsupportedOperationException for them.
 */
package util.ints;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import app.util.DateUtils;

public final class IntArrayView extends AbstractList implements RandomAccess, Serializable {
    public final int[] values;
    public final int fromIndex;
    public final int toIndex;

    public IntArrayView(int[] array, int start, int end) {
        this.values = array;
        this.fromIndex = start;
        this.toIndex = end;
    }

    @Override // java.util.AbstractList, java.util.List, java.util.Collection, java.lang.Iterable
    public boolean contains(Object obj) {
        // Only Integer arguments can match, so anything else, null included, gives false; the scan
        // stays inside the window.
        if (obj instanceof Integer) {
            int val = ((Integer) obj).intValue();
            int idx = -1;
            int i = this.fromIndex;
            while (true) {
                if (i >= this.toIndex) {
                    break;
                } else if (this.values[i] == val) {
                    idx = i;
                    break;
                } else {
                    i++;
                }
            }
            if (idx != -1) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override // java.util.AbstractList, java.util.List, java.util.Collection
    public boolean equals(Object other) {
        // Two views are compared int by int without boxing; any other object falls back to
        // AbstractList's element-wise comparison.
        if (other == this) {
            return true;
        }
        if (!(other instanceof IntArrayView)) {
            return super.equals(other);
        }
        IntArrayView view = (IntArrayView) other;
        int size = size();
        if (view.size() != size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (this.values[this.fromIndex + i] != view.values[view.fromIndex + i]) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.AbstractList, java.util.List
    public Object get(int index) {
        // The index is checked against the window size before it is offset by fromIndex.
        DateUtils.checkElementIndex(index, this.toIndex - this.fromIndex);
        return Integer.valueOf(this.values[this.fromIndex + index]);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.AbstractList, java.util.List
    public int hashCode() {
        // Uses the List.hashCode formula, so the result equals the hash of any equal List of
        // Integer. Example: [1, 2] gives (31·1 + 1)·31 + 2 = 994.
        int result = 1;
        for (int i = this.fromIndex; i < this.toIndex; i++) {
            result = (result * 31) + this.values[i];
        }
        return result;
    }

    @Override // java.util.AbstractList, java.util.List
    public int indexOf(Object obj) {
        int idx;
        if (!(obj instanceof Integer)) {
            return -1;
        }
        int val = ((Integer) obj).intValue();
        int that = this.fromIndex;
        int i = that;
        while (true) {
            if (i >= this.toIndex) {
                idx = -1;
                break;
            } else if (this.values[i] == val) {
                idx = i;
                break;
            } else {
                i++;
            }
        }
        // The match index is in array coordinates and is shifted back by fromIndex. Example: with
        // fromIndex 3 and the value at array index 5, the result is 2.
        if (idx >= 0) {
            return idx - that;
        }
        return -1;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean isEmpty() {
        return false;
    }

    @Override // java.util.AbstractList, java.util.List
    public int lastIndexOf(Object obj) {
        if (!(obj instanceof Integer)) {
            return -1;
        }
        int val = ((Integer) obj).intValue();
        int i = this.toIndex - 1;
        while (true) {
            if (i < this.fromIndex) {
                break;
            } else if (this.values[i] == val) {
                break;
            } else {
                i--;
            }
        }
        if (i >= 0) {
            return i - this.fromIndex;
        }
        return -1;
    }

    @Override // java.util.AbstractList, java.util.List
    public Object set(int index, Object obj) {
        // Unboxing happens before the index check, so a null value throws NullPointerException.
        // The previous int is returned, and the write lands in the shared array.
        int val = ((Integer) obj).intValue();
        DateUtils.checkElementIndex(index, this.toIndex - this.fromIndex);
        int prior = this.values[this.fromIndex + index];
        this.values[this.fromIndex + index] = val;
        return Integer.valueOf(prior);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.AbstractList, java.util.List
    public int size() {
        return this.toIndex - this.fromIndex;
    }

    @Override // java.util.AbstractList, java.util.List
    public List subList(int start, int end) {
        DateUtils.checkPositionIndexes(start, end, this.toIndex - this.fromIndex);
        // An empty range gives Collections.emptyList() instead of a view. Otherwise both bounds
        // are offset by fromIndex, so subList(1, 3) of a view over [2, 6) covers array indexes 3
        // up to 5.
        if (start == end) {
            return Collections.emptyList();
        }
        return new IntArrayView(this.values, this.fromIndex + start, end + this.fromIndex);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public String toString() {
        int to = this.toIndex;
        int i = this.fromIndex;
        // Reserves five characters per element as a size estimate. The first element is written
        // before the loop, so separators appear only between elements.
        StringBuilder s = new StringBuilder((to - i) * 5);
        s.append('[');
        s.append(this.values[i]);
        while (true) {
            i++;
            if (i >= to) {
                return s.append(']').toString();
            }
            s.append(", ").append(this.values[i]);
        }
    }
}
