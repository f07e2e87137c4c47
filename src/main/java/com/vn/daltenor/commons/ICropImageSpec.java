/*
 * Describes a crop request: the crop screen class, the aspect ratio, the wished output size,
 * compression and the loading text. OnGotImage receives the result.
 */
package com.vn.daltenor.commons;

import android.graphics.Bitmap;

/**
 * How PhotoUtil crops a captured or picked picture, and who gets the result.
 */
public interface ICropImageSpec {
    /**
     * The cropped picture, saved in the file at tempFilePath.
     */
    void OnGotImage(Bitmap photo, String tempFilePath);

    Class<?> cropImageClass();

    /**
     * The format and the level from compressLevel are used to write the cropped picture.
     */
    Bitmap.CompressFormat compress();

    int compressLevel();

    int aspectX();

    int aspectY();

    boolean returnData();

    /**
     * realWidthWish and realHeightWish give the output size wished for; the aspect ratio comes
     * from aspectX and aspectY.
     */
    int realWidthWish();

    int realHeightWish();

    boolean enableFaceDetection();

    String loadingText(boolean crop);
}
