// Stand-in for the search module's R class: its resources are in stubs/res, with the ids pinned in
// stubs/res/values/public_miuix.xml.
package miuix.search;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int isLightTheme = 0x7f010b51;
        public static int searchTheme = 0x7f010b50;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int miuix_search_view_padding_horizontal = 0x7f070b50;
    }

    public static final class id {
        private id() {
        }

        public static int back = 0x7f0a0b50;
        public static int container = 0x7f0a0b51;
        public static int endView = 0x7f0a0b52;
        public static int icon = 0x7f0a0126;
        public static int search_container = 0x7f0a0b53;
    }

    public static final class layout {
        private layout() {
        }

        public static int search_fragment = 0x7f0d0b50;
    }
}
