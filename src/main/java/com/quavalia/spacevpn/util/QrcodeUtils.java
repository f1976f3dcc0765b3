/*
 * Turns a string into a square QR code bitmap of at least 400 pixels using ZXing, encoding the
 * text as UTF-8 with a one-module quiet zone.
 */
package com.quavalia.spacevpn.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QrcodeUtils {

    private static final String TAG = "QrcodeUtils";
    private static final int QRCODE_SIZE = 400;    // in pixels

    /**
     * A black on white QR code of content; null if it cannot be encoded.
     */
    public static Bitmap createQrcode(String content) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The margin is counted in modules, not pixels; ZXing's default is 4, so 1 leaves a
        // thinner white border.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, hints);
            // Width and height are read back from the matrix because QRCodeWriter returns a larger
            // matrix when the code needs more modules than fit in the requested size.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Pixels are stored row by row, so pixel (x, y) is at y * width + x. For example, in a
            // 400-wide matrix, (10, 2) is index 810, the layout createBitmap expects.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            Log.e(TAG, "createQrcode error!", e);
            return null;
        }
    }
}
