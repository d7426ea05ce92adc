// Stand-in for androidx.work's Configuration (c_2) and its builder c_2.a_2 (u process name, v log
// level, a build).
package androidx.work;

public class c_2 {
    final String processName;
    final int logLevel;

    private c_2(String processName, int logLevel) {
        this.processName = processName;
        this.logLevel = logLevel;
    }

    public static class a_2 {
        private String processName;
        private int logLevel = android.util.Log.INFO;

        public a_2 u(String processName) {
            this.processName = processName;
            return this;
        }

        public a_2 v(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public c_2 a() {
            return new c_2(processName, logLevel);
        }
    }
}
