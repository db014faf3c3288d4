package valmevik.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts how often each value occurs.
 */
public class FrequencyMap<T> {

    private Map<T, Integer> counts = new HashMap<T, Integer>();
    private T freqValue;

    /** Counts one occurrence of the value. */
    public void put(T value) {
        Integer count = counts.get(value);
        count = (count == null) ? 1 : count + 1;
        counts.put(value, count);
        if (freqValue == null || count > counts.get(freqValue)) {
            freqValue = value;
        }
    }

    /** Returns the most frequent value, or null when nothing was counted. */
    public T getFreqValue() {
        return freqValue;
    }
}
