/*
 * Holds the min and mag filter and the S and T wrap modes for a texture. By default it uses linear
 * filtering with repeat wrapping.
 */
package com.miui.miwallpaper.opengl;

import android.opengl.GLES20;

public class TextureConfig {
    int TEXTURE_MIN_FILTER = GLES20.GL_LINEAR;
    int TEXTURE_MAG_FILTER = GLES20.GL_LINEAR;
    int TEXTURE_WRAP_T = GLES20.GL_REPEAT;
    int TEXTURE_WRAP_S = GLES20.GL_REPEAT;

    public TextureConfig() {
    }

    /**
     * The prism effect gets a mipmapped min filter. Images clamp to the edge instead of repeating.
     */
    public TextureConfig(int effectType, boolean isImage) {
        if (effectType == MoruGlassParam.PRISM.index) {
            TEXTURE_MAG_FILTER = GLES20.GL_LINEAR;
            TEXTURE_MIN_FILTER = GLES20.GL_LINEAR_MIPMAP_NEAREST;
        }
        if (isImage) {
            TEXTURE_WRAP_S = GLES20.GL_CLAMP_TO_EDGE;
            TEXTURE_WRAP_T = GLES20.GL_CLAMP_TO_EDGE;
        }

    }

    /**
     * Takes the T wrap mode before the S wrap mode, unlike the field order S,T used elsewhere.
     */
    public TextureConfig(int min_filter, int mag_filter, int wrap_T, int wrap_S) {
        TEXTURE_MIN_FILTER = min_filter;
        TEXTURE_MAG_FILTER = mag_filter;
        TEXTURE_WRAP_T = wrap_T;
        TEXTURE_WRAP_S = wrap_S;
    }
}
