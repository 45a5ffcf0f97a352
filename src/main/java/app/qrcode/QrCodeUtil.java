/*
 * Renders text as a QR code Bitmap. encodeQrCode supplies the defaults: UTF-8, error correction H,
 * margin 2, black on white. encodeQrCodeWithOptions turns its options into ZXing hints, encodes a
 * BitMatrix of the requested size, and copies that matrix pixel by pixel into an ARGB_8888 bitmap.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码生成 工具
 */

public class QrCodeUtil {


    public static Bitmap encodeQrCode(String url, int width, int height) {

        return encodeQrCodeWithOptions(url, width, height, "UTF-8", "H", "2", Color.BLACK, Color.WHITE);

    }

    @Nullable
    public static Bitmap encodeQrCodeWithOptions(String url, int width, int height, @Nullable String
            characterSet, @Nullable String errorCorrection, @Nullable String margin, @ColorInt int codeColor,
                                                 @ColorInt int backgroundColor) {

        // Returns null for an empty url, a size that is not positive, or a WriterException. Null or empty hint
        // strings are left out, so ZXing uses its own default for them.
        if (TextUtils.isEmpty(url)) {

            return null;
        }

        // Zero and negative sizes are rejected here.
        if (width <= 0 || height <= 0) {
            return null;
        }

        try {
            // Every hint value is a string, including the margin and the error correction level.
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();

            if (!TextUtils.isEmpty(characterSet)) {

                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }

            if (!TextUtils.isEmpty(errorCorrection)) {

                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }

            if (!TextUtils.isEmpty(margin)) {

                hints.put(EncodeHintType.MARGIN, margin);
            }

            /** 1.生成二维矩阵 */
            BitMatrix encode = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, width, height,
                    hints);

             /** 2.0 创建颜色点数组*/

            int area = width * height;

            // Holds one int per pixel in row-major order; for example, a 200 x 100 request gives
            // 20000 entries.
            int[] pixels = new int[area];

             /** 2.1 取出二维矩阵中的点阵信息放入pixels数组中*/
             /** 2.2 数组长度应为宽*高*/
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (encode.get(x, y)) {
                        // The row-major index: pixel x=3, y=2 in an image 200 wide lands at
                        // 2*200+3 = 403. Set matrix bits become codeColor and clear bits become
                        // backgroundColor.
                        pixels[y * width + x] = codeColor;
                    } else {
                        pixels[y * width + x] = backgroundColor;
                    }

                }

            }

            /** 3 创建最终的图像 */
            Bitmap createBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
             /** 4将二维矩阵中的点阵拷贝到最终的图像中*/
            createBitmap.setPixels(pixels, 0, width, 0, 0,
                    width, height);

            // setPixels uses width as the stride, so bitmap row y takes pixels[y*width] through
            // pixels[y*width+width-1].
            return createBitmap;
        } catch (WriterException e) {
            // An encoding failure is printed, and the method then falls through to return null.
            e.printStackTrace();
        }

        return null;
    }
}
