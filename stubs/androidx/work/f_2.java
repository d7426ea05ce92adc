// Stand-in for androidx.work's Data (f_2): the work's input values; builder f_2.a_2 (f put string,
// a build), d() the map.
package androidx.work;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class f_2 {
    private final Map<String, Object> values;

    private f_2(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public Map<String, Object> d() {
        return values;
    }

    public static class a_2 {
        private final Map<String, Object> values = new HashMap<>();

        public a_2 f(String key, String value) {
            values.put(key, value);
            return this;
        }

        public f_2 a() {
            return new f_2(values);
        }
    }
}
