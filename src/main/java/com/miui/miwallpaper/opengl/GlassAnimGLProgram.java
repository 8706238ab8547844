/*
 * Base for the glass animation programs. It holds mReveal, which starts at -1 and is read by
 * subclasses to tell whether an animation has set it, along with helpers that load textures from
 * resources or bitmaps and create empty render-target textures for off-screen passes.
 */
package com.miui.miwallpaper.opengl;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

public abstract class GlassAnimGLProgram extends AnimImageGLProgram {

    private static final String TAG = "GlassAnimatorProgram";
    protected float mReveal = -1f;

    public GlassAnimGLProgram(Context ctx) {
        super(ctx);
    }

    /**
     * Returns 0 if GL gives no texture name, or if decoding fails, in which case the new name is
     * deleted; otherwise it returns the bound, mipmapped texture.
     */
    public int loadTexture(Context context, int resourceId, TextureConfig config)
    {
        final int[] textureHandle = new int[1];
        glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] != 0)
        {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off inScaled keeps the decoded bitmap at its stored pixel size instead of
            // scaling it for screen density.
            options.inScaled = false;

            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
            if (bitmap == null) {
                glDeleteTextures(1, textureHandle, 0);
                return 0;
            }

            glBindTexture(GL_TEXTURE_2D, textureHandle[0]);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, config.TEXTURE_MIN_FILTER);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, config.TEXTURE_MAG_FILTER);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, config.TEXTURE_WRAP_S);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, config.TEXTURE_WRAP_T);

            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);

            // The pixels are uploaded to GL by this point, so the bitmap is released.
            bitmap.recycle();

            // Mipmaps are built after the upload so that min filters from config that use mipmaps
            // have levels to sample.
            glGenerateMipmap(GL_TEXTURE_2D);
        }

        return textureHandle[0];
    }

    /**
     * Creates an empty RGBA texture for rendering into; it returns 0 if no name is generated.
     * Clamp wrapping keeps samples at the edges from pulling in texels from the opposite side.
     */
    public int createRT(boolean mipmap, int width, int height) {
        final int[] handle = new int[1];
        glGenTextures(1, handle, 0);
        if (handle[0] == 0) {
            return 0;
        }
        glBindTexture(GL_TEXTURE_2D, handle[0]);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, mipmap ? GL_LINEAR_MIPMAP_LINEAR : GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        // Null data allocates storage of width x height without filling it.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

        if (mipmap) {
            glGenerateMipmap(GL_TEXTURE_2D);
        }

        return handle[0];
    }

    /**
     * Uploads the bitmap with linear filtering and repeat wrapping, without mipmaps, and leaves
     * the texture bound. It does not recycle the bitmap, since callers keep using it. It returns 0
     * if no name is generated.
     */
    public int loadTexture(Bitmap bitmap) {
        final int[] textureHandle = new int[1];
        glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] == 0) {
            return 0;
        }

        glBindTexture(GL_TEXTURE_2D, textureHandle[0]);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);

        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);

        return textureHandle[0];
    }

    protected abstract Bitmap getBitmap(boolean isDesktop);

    @Override
    public void onDrawFrame() {
        super.onDrawFrame();
    }
}
