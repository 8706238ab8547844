/*
 * Stand-in for the resource class of the platform's wallpaper glass shader library. The shader
 * sources are that library's; no job here draws with them (the GL programs are stand-ins that load
 * no shader), so the ids are plain ints with no resource behind them.
 */
package com.miui.wallpaperglassshader.jar;

public final class R {
    private R() {
    }

    public static final class raw {
        private raw() {
        }

        public static int blur_down_fragment = 0;
        public static int blur_down_vertex = 0;
        public static int blur_processed_fragment = 0;
        public static int blur_processed_vertex = 0;
        public static int blur_up_fragment = 0;
        public static int blur_up_vertex = 0;
        public static int square_fragment_shader = 0;
    }
}
