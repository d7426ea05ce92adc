// Stand-in for androidx.work's Configuration and its builder.
package androidx.work;

/**
 * Keeps only two settings; the real Configuration also holds executors and a worker factory.
 */
public class Configuration {
    final String processName;
    final int logLevel;

    private Configuration(String processName, int logLevel) {
        this.processName = processName;
        this.logLevel = logLevel;
    }

    public static class Builder {
        private String processName;
        private int logLevel = android.util.Log.INFO;

        public Builder setDefaultProcessName(String processName) {
            this.processName = processName;
            return this;
        }

        public Builder setMinimumLoggingLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Configuration build() {
            return new Configuration(processName, logLevel);
        }
    }
}
