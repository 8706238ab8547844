package com.miui.bugreport.logprovider;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static int default_log_paths = 0x7f140005;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f110037;
    }
}
