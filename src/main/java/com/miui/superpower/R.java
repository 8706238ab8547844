package com.miui.superpower;

/**
 * Resource ids of the power-save part. Its resources live in the app's table; these values are
 * pinned in res/values/public_gesture.xml (launcheritem_ver_space in public.xml).
 */
public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static int launcheritem_ver_space = 0x7f0700c7;
    }

    public static final class id {
        private id() {
        }

        public static int image_icon = 0x7f0a02f0;
        public static int app_name = 0x7f0a02f1;
        public static int noti_num_app = 0x7f0a02f2;
    }

    public static final class layout {
        private layout() {
        }

        public static int item_super_power_recyclerview = 0x7f0d00f0;
    }

    public static final class string {
        private string() {
        }

        public static int superpower_progress_left_time = 0x7f1102f0;
    }
}
