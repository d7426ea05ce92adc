// Stand-in for androidx.work's Data: the work's input values, and its builder.
package androidx.work;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Data {
    private final Map<String, Object> values;

    private Data(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public Map<String, Object> getKeyValueMap() {
        return values;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        /**
         * This build sets no size limit, while the library's throws once the serialized data
         * passes 10240 bytes.
         */
        public Data build() {
            return new Data(values);
        }
    }
}
