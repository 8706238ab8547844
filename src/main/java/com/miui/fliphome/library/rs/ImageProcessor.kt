package com.miui.fliphome.library.rs

import android.graphics.Bitmap

/**
 * [ImageProcessor] interface for image processing
 */
interface ImageProcessor {
    /**
     * A human-readable name for this image processor
     */
    val name: String

    /**
     * Before processing an image, this should be called to set the input and output
     *
     * @param inputImage a [Bitmap] to use in processing
     * @param numberOfOutputImages the number of output bitmaps to create
     */
    fun configureInputAndOutput(inputImage: Bitmap?, numberOfOutputImages: Int)

    /**
     * Apply blur of given radius to input image to all output images
     *
     * @param radius the blur radius
     * @return the blurred [Bitmap]
     */
    fun blur(radius: Float): Bitmap?

    /**
     * Cleanup resources used by this [ImageProcessor]
     */
    fun cleanup()
}
