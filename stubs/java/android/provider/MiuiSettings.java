// Stand-in for the platform's settings helpers: boolean and string access to Android's
// Settings.System, Settings.Global and Settings.Secure tables (booleans stored as 1/0).
package android.provider;

import android.content.ContentResolver;

public class MiuiSettings {

    public static class System {
        /** Comma-separated packages whose recents thumbnails are blurred. */
        public static final String MIUI_RECENTS_PRIVACY_THUMBNAIL_BLUR = "miui_recents_privacy_thumbnail_blur";

        public static boolean getBoolean(ContentResolver cr, String name, boolean def) {
            return Settings.System.getInt(cr, name, def ? 1 : 0) != 0;
        }

        public static boolean getBooleanForUser(ContentResolver cr, String name, boolean def, int userId) {
            return Settings.System.getIntForUser(cr, name, def ? 1 : 0, userId) != 0;
        }

        public static String getString(ContentResolver cr, String name) {
            return Settings.System.getString(cr, name);
        }

        public static String getStringForUser(ContentResolver cr, String name, int userId) {
            return Settings.System.getStringForUser(cr, name, userId);
        }

        public static boolean putString(ContentResolver cr, String name, String value) {
            return Settings.System.putString(cr, name, value);
        }
    }

    public static class Global {
        /** An absent value reads as false. */
        public static boolean getBoolean(ContentResolver cr, String name) {
            return Settings.Global.getInt(cr, name, 0) != 0;
        }

        public static boolean putBoolean(ContentResolver cr, String name, boolean value) {
            return Settings.Global.putInt(cr, name, value ? 1 : 0);
        }
    }

    public static class Secure {
        public static boolean getBoolean(ContentResolver cr, String name, boolean def) {
            return Settings.Secure.getInt(cr, name, def ? 1 : 0) != 0;
        }
    }

    /**
     * Values pushed to the phone by the vendor's cloud. No such service runs here, so every
     * lookup gives the caller's default.
     */
    public static class SettingsCloudData {
        public static String getCloudDataString(ContentResolver cr, String path, String key, String def) {
            return def;
        }
    }
}
