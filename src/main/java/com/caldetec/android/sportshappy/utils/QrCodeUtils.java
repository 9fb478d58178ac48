/*
 * Encodes text as a QR code with ZXing and renders the module matrix into a black-on-white bitmap.
 */
package com.caldetec.android.sportshappy.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

public class QrCodeUtils {

    /**
     * 生成 size x size 像素的二维码图片。
     */
    public static Bitmap createQrCode(String content, int size) throws WriterException {
        // UTF-8 is named as the character set so that non-ASCII text such as Chinese survives; the
        // writer fits the code and its margin into size x size.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // Width and height are read from the matrix rather than taken from size, because the
        // writer returns a larger matrix when size is too small for the code.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The fill is row-major, so pixel (x, y) lands at y*width+x; in a 200-wide matrix,
                // (3, 2) is index 403.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
