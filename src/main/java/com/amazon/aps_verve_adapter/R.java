package com.amazon.aps_verve_adapter;

/**
 * Resource ids for this package.
 */
public final class R {

    private R() {
    }

    public static final class string {

        public static int app_name = 0x7f130022;

        private string() {
        }
    }
}
