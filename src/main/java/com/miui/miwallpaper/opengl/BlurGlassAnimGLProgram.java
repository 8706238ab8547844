/*
 * Blurs the wallpaper through three off-screen render targets before the glass pass draws it.
 * onSurfaceCreated and updateTexture upload the bitmap as a texture, and CreateBlurFilter then
 * builds the targets: the first at about the screen size divided by mScaleSize, and each later one
 * mScaleSize times smaller. onSurfaceChanged builds the targets again. Each frame, onDrawFrame
 * runs the down shader from the wallpaper texture through the targets, then the up shader back
 * into target 0. It then hands that texture and the current radius to BlurGlassImageGLWallpaper
 * before the parent draw, and the radius follows mReveal, which an animator writes.
 */
package com.miui.miwallpaper.opengl;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miui.wallpaperglassshader.jar.R;

import java.util.Arrays;

public class BlurGlassAnimGLProgram extends GlassAnimGLProgram {
    public int BLUR_RADIUS = 8;
    public int mScaleSize = 2;
    private float mScaleFactorX = 1, mScaleFactorY = 1;
    /**
     * Framebuffer names of the targets, kept so CreateBlurFilter and disposeTexture can delete
     * them in bulk.
     */
    private int[] mFboId = new int[BLUR_RENDER_TARGET_NUM];
    /**
     * Texture names copied from mBlurTexArray so they can be deleted in bulk, the same way as
     * mFboId.
     */
    private final int[] mBlurTextures = new int[BLUR_RENDER_TARGET_NUM];
    private BlurRenderFBO[] mBlurTexArray = new BlurRenderFBO[BLUR_RENDER_TARGET_NUM];

    /**
     * Used only when both sizes are positive and isKeyguardPictorialChangeClose is false; they
     * then scale the target sizes by their ratio to mBitmap's size.
     */
    private int originBitmapWidth;
    private int originBitmapHeight;
    private boolean isKeyguardPictorialChangeClose;

    private static final int BLUR_RENDER_TARGET_NUM = 3;

    private BlurGLRenderer mBlurUpGLRenderer;
    private BlurGLRenderer mBlurDownGLRenderer;
    private int mLockWallpaperTex;

    private BlurGlassImageGLWallpaper mBlurGlassImageGLWallpaper;

    public BlurGlassAnimGLProgram(Context ctx, int originBitmapWidth, int originBitmapHeight, boolean isKeyguardPictorialChangeClose) {
        super(ctx);
        this.originBitmapWidth = originBitmapWidth;
        this.originBitmapHeight = originBitmapHeight;
        this.isKeyguardPictorialChangeClose = isKeyguardPictorialChangeClose;
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        GLES20.glEnable(32925); // Enable multisampling
        // Must be set before CreateBlurFilter, which divides the origin sizes by this bitmap's
        // width and height.
        mBitmap = bitmap;
        mBlurUpGLRenderer = new BlurGLRenderer(mContext, R.raw.blur_up_vertex, R.raw.blur_up_fragment);
        mBlurDownGLRenderer = new BlurGLRenderer(mContext, R.raw.blur_down_vertex, R.raw.blur_down_fragment);
        // This runs before super.onSurfaceCreated, so it reads the screen size from before that
        // call; onSurfaceChanged builds the targets again.
        // Target names from an earlier context do not belong to this one.
        Arrays.fill(mFboId, 0);
        Arrays.fill(mBlurTextures, 0);
        mLockWallpaperTex = loadTexture(bitmap);
        CreateBlurFilter();
        super.onSurfaceCreated(bitmap);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);
        // Runs after the parent call, so the rebuild reads whatever screen size that call leaves
        // in mScreenSize; CreateBlurFilter releases the old targets first.
        CreateBlurFilter();
    }

    @Override
    protected Bitmap getBitmap(boolean setBlur) {
        // Ignores setBlur and returns mBitmap.
        return mBitmap;
    }

    @Override
    public void onDrawFrame() {
        glClear(GLES20.GL_COLOR_BUFFER_BIT);

        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        // Down pass. Target 0 samples the wallpaper texture and each later target samples the one
        // before it. With mScaleSize 2 and a 1080x2400 screen without origin scaling, the targets
        // are 540x1200, 270x600 and 135x300.
        for (int i = 0; i < BLUR_RENDER_TARGET_NUM; i++) {
            glBindFramebuffer(GL_FRAMEBUFFER, mBlurTexArray[i].frameBufferId);
            glClear(GLES20.GL_COLOR_BUFFER_BIT);

            glViewport(0, 0, mBlurTexArray[i].width, mBlurTexArray[i].height);
            if (i == 0) {
                // For target 0 the size passed is the bitmap's, while later targets pass their own
                // size.
                mBlurDownGLRenderer.drawBlur(
                        mLockWallpaperTex,
                        mBitmap.getWidth(),
                        mBitmap.getHeight(),
                        getNowBlurRadius()
                );
            } else {
                mBlurDownGLRenderer.drawBlur(
                        mBlurTexArray[i - 1].id,
                        mBlurTexArray[i].width,
                        mBlurTexArray[i].height,
                        getNowBlurRadius()
                );
            }
        }

        // Up pass, from the smallest target back to the largest: each target i draws into target
        // i-1 at i-1's size. With three targets this is 2 into 1, then 1 into 0, which leaves the
        // final blur in target 0.
        for (int i = BLUR_RENDER_TARGET_NUM - 1; i > 0; i--) {
            glBindFramebuffer(GL_FRAMEBUFFER, mBlurTexArray[i - 1].frameBufferId);
            glClear(GLES20.GL_COLOR_BUFFER_BIT);

            glViewport(0, 0, mBlurTexArray[i - 1].width, mBlurTexArray[i - 1].height);
            mBlurUpGLRenderer.drawBlur(
                    mBlurTexArray[i].id,
                    mBlurTexArray[i - 1].width,
                    mBlurTexArray[i - 1].height,
                    getNowBlurRadius()
            );
        }

        // Unbinds both, so the parent's draw goes to the default framebuffer and no blur texture
        // is left bound.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        glBindTexture(GL_TEXTURE_2D, 0);

        // These calls come before the glUniform4f calls below, which write to the current program
        // and need the handles that setupUniforms looks up.
        mBlurGlassImageGLWallpaper.mProgram.useCreateGLProgram();
        mBlurGlassImageGLWallpaper.setupAttributes();
        mBlurGlassImageGLWallpaper.setupUniforms();
        mBlurGlassImageGLWallpaper.mTextureId = mBlurTexArray[0].id;
        // Texel size of target 0 plus the radius; for a 540x1200 target with radius 8 this is
        // (1/540, 1/1200, 8, 0).
        glUniform4f(mBlurGlassImageGLWallpaper.uBlurRad,
                1.0f / mBlurTexArray[0].width,
                1.0f / mBlurTexArray[0].height,
                getNowBlurRadius(), 0);
        glUniform4f(
                mBlurGlassImageGLWallpaper.uSaturnContrast,
                1.0f, 1.0f, 0f, 0f
        );
        super.onDrawFrame();
    }

    private void CreateBlurFilter() {
        // Does nothing until the screen size is non-zero and a context exists, and any earlier
        // targets stay in place.
        if (mScreenSize.height() == 0 || mScreenSize.width() == 0 || mContext == null) {
            return;
        }

        // Targets from an earlier build are released before new ones are made.
        glDeleteFramebuffers(BLUR_RENDER_TARGET_NUM, mFboId, 0);
        // On the first build the arrays hold zeros, and GL ignores zero names, so nothing is
        // deleted.
        glDeleteTextures(BLUR_RENDER_TARGET_NUM, mBlurTextures, 0);
        glGenFramebuffers(BLUR_RENDER_TARGET_NUM, mFboId, 0);
        int scaleWidth;
        int scaleHeight;

        // Example: origin width 2160, bitmap width 1080 and mScaleSize 2 give a factor of 2, so a
        // 1080-wide screen gives 1080 / (2 * 2) = 270.
        if (originBitmapWidth > 0 && originBitmapHeight > 0 && !isKeyguardPictorialChangeClose) {
            mScaleFactorX = (float) originBitmapWidth / mBitmap.getWidth();
            mScaleFactorY = (float) originBitmapHeight / mBitmap.getHeight();
            scaleWidth = (int) ((float) mScreenSize.width() / (mScaleSize * mScaleFactorX));
            scaleHeight = (int) ((float) mScreenSize.height() / (mScaleSize * mScaleFactorY));
        } else {
            // Integer division, so odd sizes round down; a 1081-wide screen gives 540.
            scaleWidth = mScreenSize.width() / mScaleSize;
            scaleHeight = mScreenSize.height() / mScaleSize;
        }

        for (int i = 0; i < BLUR_RENDER_TARGET_NUM; i++) {
            mBlurTexArray[i] = new BlurRenderFBO();
            mBlurTexArray[i].id = createRT(false, scaleWidth, scaleHeight);
            mBlurTexArray[i].frameBufferId = mFboId[i];
            mBlurTexArray[i].width = scaleWidth;
            mBlurTexArray[i].height = scaleHeight;
            mBlurTextures[i] = mBlurTexArray[i].id;
            glBindFramebuffer(GL_FRAMEBUFFER, mFboId[i]);
            // Attaches the texture as the colour output of this framebuffer. The last framebuffer
            // stays bound, and onDrawFrame rebinds framebuffers before it draws.
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, mBlurTexArray[i].id, 0);

            // Shrinks only between targets; a size computed after the last target would go unused.
            if (i != BLUR_RENDER_TARGET_NUM - 1) {
                scaleWidth /= mScaleSize;
                scaleHeight /= mScaleSize;
            }
        }
    }

    public float getNowBlurRadius() {
        // When mReveal is -1 the radius is BLUR_RADIUS, 8. Otherwise it runs from 28 at mReveal 0,
        // through 18 at 0.5, down to 8 at 1.
        return mReveal != -1f ? (BLUR_RADIUS + 20 - 20 * mReveal) : BLUR_RADIUS;
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        // Keeps the new instance so onDrawFrame can set its texture and uniforms.
        mBlurGlassImageGLWallpaper = new BlurGlassImageGLWallpaper(this);
        return mBlurGlassImageGLWallpaper;
    }

    @Override
    protected int getVertexShader() {
        return R.raw.blur_processed_vertex;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.blur_processed_fragment;
    }

    @Override
    protected void disposeTexture() {
        super.disposeTexture();
        // Deletes the targets and textures only if a wallpaper texture was loaded, then zeroes the
        // name arrays so a later delete ignores them.
        if (mLockWallpaperTex > 0) {
            glDeleteFramebuffers(3, mFboId, 0);
            glDeleteTextures(3, new int[]{mLockWallpaperTex, mBlurDownGLRenderer.uTexture, mBlurUpGLRenderer.uTexture}, 0);
            glDeleteTextures(3, mBlurTextures, 0);
            Arrays.fill(mFboId, 0);
            Arrays.fill(mBlurTextures, 0);
        }
    }

    @Override
    protected void updateTexture(Bitmap bitmap, TextureConfig config) {
        super.updateTexture(bitmap, config);
        // Uploads the new bitmap, then rebuilds the targets, and CreateBlurFilter deletes the old
        // targets first.
        mLockWallpaperTex = loadTexture(bitmap);
        CreateBlurFilter();
    }

    /**
     * One render target: its texture, the framebuffer that texture is attached to, and its size in
     * pixels.
     */
    static class BlurRenderFBO {
        public int id;
        public int frameBufferId;
        public int width;
        public int height;
    }
}
