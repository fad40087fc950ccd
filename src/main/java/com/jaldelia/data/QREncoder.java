/*
 * Renders text as a QR code bitmap. zxing encodes the contents as UTF-8 with error-correction
 * level M into a module matrix. Each module is drawn as a square of qrSize pixels, inside a white
 * margin two modules wide. The method returns null if encoding fails or the bitmap cannot be
 * allocated.
 */
package com.jaldelia.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import com.jaldelia.R;

import java.util.Hashtable;
import java.util.Map;

public class QREncoder {

    private static final int MIN_MODULE_SIZE = 10;

    private static final int PADDING_MODULES = 2;

    public static Bitmap encodeQRCode(Context context, String contents, int dimension, boolean isDisplay) {

        QRCode qrCode;

        try {
            Map<EncodeHintType, String> hintMap = new Hashtable<EncodeHintType, String>();
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            qrCode = Encoder.encode(contents, ErrorCorrectionLevel.M, hintMap);
        } catch (WriterException ex) {
            ex.printStackTrace();
            return null;
        }

        ByteMatrix byteMatrix = qrCode.getMatrix();

        int width = byteMatrix.getWidth();
        int height = byteMatrix.getHeight();
        int width_padded = width + PADDING_MODULES * 2;
        int height_padded = height + PADDING_MODULES * 2;
        // Example: a 25×25 matrix pads to 29, and dimension 300 gives qrSize 10 (300/29), so the
        // image is 290×290.
        int qrSize = dimension / width_padded;
        // For non-display output the module size is at least MIN_MODULE_SIZE. In either mode the
        // clamp to 1 means the image can end up larger than dimension.
        if (!isDisplay && qrSize < MIN_MODULE_SIZE) {
            qrSize = MIN_MODULE_SIZE;
        }
        if (qrSize < 1) {
            qrSize = 1;
        }

        int qrWidth = qrSize * width_padded;
        int qrHeight = qrSize * height_padded;

        Bitmap image = null;

        try {

            image = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {

            // On allocation failure image is still null, so null is returned.
            return image;
        }

        // This white row is reused for every line. The module loop only writes between the left
        // and right margins, so the margin pixels stay white.
        int[] row = new int[qrWidth];
        for (int i = 0; i < qrWidth; i++) {
            row[i] = Color.WHITE;
        }
        int imageX, imageY;
        imageX = 0;
        imageY = 0;
        int paddingLeftRightPixelCount = qrSize * PADDING_MODULES;
        int paddingTopBottomPixelCount = qrSize * PADDING_MODULES;
        for (int i = 0; i < paddingTopBottomPixelCount; i++) {
            image.setPixels(row, 0, qrWidth, 0, imageY++, qrWidth, 1);
        }
        // Starts the bottom margin, which is paddingTopBottomPixelCount white rows.
        imageY = qrHeight - paddingTopBottomPixelCount;
        for (int i = imageY; i < qrHeight; i++) {
            image.setPixels(row, 0, qrWidth, 0, imageY++, qrWidth, 1);
        }
        imageY = paddingTopBottomPixelCount;

        int moduleColor;
        String strColor = null;
        for (int y = 0; y < height; y++) {
            imageX = paddingLeftRightPixelCount;
            for (int x = 0; x < width; x++) {
                if (byteMatrix.get(x, y) == 0) {
                    // Both colours are read from resources and parsed again for every module.
                    strColor = context.getString(R.color.qr_background_color);
                    moduleColor = Color.parseColor(strColor);
                } else {
                    strColor = context.getString(R.color.qr_foreground_color);
                    moduleColor = Color.parseColor(strColor);
                }
                for (int px = 0; px < qrSize; px++) {
                    row[imageX++] = moduleColor;
                }
            }
            // Each matrix row is written qrSize times, which makes the modules square.
            for (int py = 0; py < qrSize; py++) {
                image.setPixels(row, 0, qrWidth, 0, imageY++, qrWidth, 1);
            }
        }

        return image;
    }
}
