/*
 * Immutable pair of an int index and a String key, readable as public fields or getters.
 */
package app.session.key;

public final class IndexedKey {
    public final String key;
    public final int index;

    public IndexedKey(int index, String key) {
        this.index = index;
        this.key = key;
    }

    public final String getKey() {
        return key;
    }

    public final int getIndex() {
        return index;
    }

}
