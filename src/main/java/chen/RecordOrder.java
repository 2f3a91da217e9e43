/*
 * Collects record ids, sorts them ascending by insertion sort, then hands each one out once in
 * that order. Call sort after the last add; next does no bound check of its own, so callers test
 * hasNext first.
 */
package chen;

/** The record ids of a store, sorted ascending and then read in order. */
public class RecordOrder {

    private int[] ids = new int[16];
    private int size;
    private int next;

    public void add(int id) {
        // The array doubles when full: 16, 32, 64.
        if (size == ids.length) {
            int[] grown = new int[size * 2];
            System.arraycopy(ids, 0, grown, 0, size);
            ids = grown;
        }
        ids[size++] = id;
    }

    public void sort() {
        for (int i = 1; i < size; i++) {
            int id = ids[i];
            int j = i;
            for (; j > 0 && ids[j - 1] > id; j--) {
                ids[j] = ids[j - 1];
            }
            ids[j] = id;
        }
    }

    public boolean hasNext() {
        return next < size;
    }

    public int next() {
        return ids[next++];
    }
}
