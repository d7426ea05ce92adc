// Stand-in for androidx.work's ExistingWorkPolicy: REPLACE drops the pending work of the same
// name.
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE
}
