/*
 * Pairs a display key with a value of type T; both are fixed at construction, and neither is
 * checked for null.
 */
package net.zennelia.lutec.widget.listselectitem.extra.data;

/**
 * One key/value row of an ExtraSpinner.
 */
public class ItemData<T> {
    private final String key;
    private final T value;

    public ItemData(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
