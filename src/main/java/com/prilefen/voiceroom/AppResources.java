/*
 * Exposes the generated R layout, id and style values through nested holder classes, which other
 * code reads as AppResources fields.
 */
package com.prilefen.voiceroom;

public final class AppResources {
    private AppResources() {}

    public static final class layout {
        public static int web_view_layout = R.layout.web_view_layout;

        private layout() {}
    }

    public static final class id {
        private id() {}
        public static int webView = R.id.webView;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = R.style.AppTheme;
    }
}
