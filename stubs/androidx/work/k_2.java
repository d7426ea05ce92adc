// Stand-in for androidx.work's ExistingWorkPolicy (k_2): REPLACE drops the pending work of the same
// name.
package androidx.work;

public enum k_2 {
    REPLACE
}
