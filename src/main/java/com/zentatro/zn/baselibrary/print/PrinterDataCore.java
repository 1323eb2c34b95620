/*
 * Turns a bitmap into a 1-bit dot array with one bit per pixel and eight pixels to a byte, the
 * leftmost pixel in the high bit. Each row is padded to whole bytes, so a pixel is black when its
 * luminance does not exceed either a fixed or a dithered threshold.
 */
package com.zentatro.zn.baselibrary.print;

import android.graphics.Bitmap;

/**
 * CPCL扩展图形(EXPANDED-GRAPHICS)数据：每行 ceil(宽/8) 字节，自上而下，置位为黑点
 */

public class PrinterDataCore {

    //0:阈值二值化，其他:抖动
    public int HalftoneMode;
    //0:保持原尺寸
    public int ScaleMode;

    /**
     * A 4x4 ordered-dither matrix: a cell value v gives the threshold v*16+8, so thresholds run
     * from 8 to 248 and repeat every four pixels in both directions.
     */
    private static final int[][] BAYER = {{0, 8, 2, 10}, {12, 4, 14, 6}, {3, 11, 1, 9}, {15, 7, 13, 5}};

    public byte[] PrintDataFormat(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int byteWidth = (width + 7) / 8;
        byte[] output = new byte[byteWidth * height];
        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                int color = bmp.getPixel(w, h);
                int R = (color & 0xff0000) >> 16;
                int G = (color & 0x00ff00) >> 8;
                int B = color & 0x0000ff;
                int bwc = (int) (R * 0.299 + G * 0.587 + B * 0.114);
                int threshold = HalftoneMode == 0 ? 128 : BAYER[h % 4][w % 4] * 16 + 8;
                if (bwc <= threshold) {
                    // Bits fill from the high end: in a 10-pixel-wide image, pixel 9 lands in the
                    // row's second byte as 0x40, and the padding bits for pixels 10 to 15 stay 0.
                    output[h * byteWidth + w / 8] |= (byte) (0x80 >> (w % 8));
                }
            }
        }
        return output;
    }
}
