package com.obterex.sdk.webView;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int fun_h5_backoff = 2131099796;
        public static final int fun_h5_backoff_pressed = 2131099797;
        public static final int fun_h5_backoff_un_enable = 2131099798;
        public static final int fun_h5_close = 2131099799;
        public static final int fun_h5_close_pressed = 2131099800;
        public static final int fun_h5_err = 2131099801;
        public static final int fun_h5_forward = 2131099802;
        public static final int fun_h5_forward_pressed = 2131099803;
        public static final int fun_h5_forward_un_enable = 2131099804;
        public static final int fun_h5_loading = 2131099805;
        public static final int fun_h5_refresh = 2131099806;
        public static final int fun_h5_refresh_pressed = 2131099807;
    }
}
