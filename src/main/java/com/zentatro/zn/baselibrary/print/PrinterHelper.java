/*
 * Sends printer commands and bitmap data over the shared Bluetooth connection in
 * BtManager.INSTANCE, encoding text commands as GBK bytes. Every command method funnels through
 * writeData, which turns the boolean write result into 1 or 0. Methods that send several pieces,
 * like expanded, report only the result of their last write. Bitmaps are packed either by
 * PrinterDataCore (expanded) or by the local threshold packer convertToBMW (expandedTSPL).
 * queryPrintModel writes, then reads back up to 8 bytes and drops zero bytes to form a model
 * string.
 */
package com.zentatro.zn.baselibrary.print;

import android.graphics.Bitmap;
import android.util.Log;

import com.zentatro.zn.baselibrary.bluetooth.BtManager;

import java.io.Serializable;
import java.util.Arrays;

public class PrinterHelper implements Serializable {
    private static final String TAG = PrinterHelper.class.getSimpleName();
    private static final String LanguageEncode = "GBK";

    public static int print() throws Exception {
        return writeData("PRINT\r\n".getBytes(LanguageEncode));
    }

    /**
     * A count below 1 is raised to 1, so printTSPL(0) sends "PRINT 1,1" followed by CRLF.
     */
    public static int printTSPL(int count) throws Exception {
        if (count < 1) {
            count = 1;
        }
        return writeData(("PRINT 1," + count + "\r\n").getBytes(LanguageEncode));
    }

    public static int form() throws Exception {
        return writeData("FORM\r\n".getBytes(LanguageEncode));
    }

    /**
     * The row width in bytes is rounded up, so 100 px gives 12 remainder 4, hence 13 bytes. The
     * method returns -1 before writing anything when the width exceeds 999 bytes (wider than 7992
     * px) or the height exceeds 65535. Otherwise it sends a space-separated header of byte width,
     * height, x and y, then the packed data, then CRLF. Dithering is narrowed to a byte and used
     * as the PrinterDataCore halftone mode.
     */
    public static int expanded(String x, String y, Bitmap bmp, int Dithering) throws Exception {
        int nWidth = bmp.getWidth() % 8 == 0 ? bmp.getWidth() / 8 : bmp.getWidth() / 8 + 1;

        int nHeight = bmp.getHeight();
        if (nWidth > 999 || nHeight > 65535) {
            return -1;
        }

        byte[] bmpData = formatBitmap(bmp, (byte) Dithering);
        writeData(("" + nWidth + " " + nHeight + " " + x + " " + y + " ").getBytes(LanguageEncode));
        writeData(bmpData);
        return writeData("\r\n".getBytes(LanguageEncode));
    }

    public static int expandedTSPL(String x, String y, Bitmap bmp) throws Exception {
        int nHeight = bmp.getHeight();
        // The width field is width/8 truncated, matching the number of bytes per row that
        // convertToBMW packs.
        writeData(("BITMAP " + x + "," + y + "," + bmp.getWidth() / 8 + "," + nHeight + "," + "1,").getBytes());
        byte[] bmpData = convertToBMW(bmp, 128);
        writeData(bmpData);
        return writeData("".getBytes());
    }

    /**
     * A threshold outside 1..254 is reset to 128. Each pixel's luma is compared with the
     * threshold: at or below gives bit 0, above gives bit 1, and alpha is masked off. For example,
     * (200,100,50) gives 59.8+58.7+5.7, truncated to 124, which is at most 128, so bit 0. Rows are
     * stored one after another, byteWidth bytes each, and columns past the last full group of 8
     * are not read.
     */
    public static byte[] convertToBMW(Bitmap bmp, int threshold) {
        if (threshold <= 0 || threshold >= 255){
            threshold = 128;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int byteWidth = width / 8;
        byte[] output = new byte[byteWidth * height];

        //BW图像使用byte数组，且二值化采用灰度公式:0.299*R+0.587*G+0.114*B(排版支持不同，需要转为bmw方可打印)
        byte[] org = new byte[8];
        for (int h = 0; h < height; h++) {
            for (int w = 0; w < byteWidth; w++) {
                for (int i = 0; i < 8; i++){
                    int color = bmp.getPixel(w * 8 + i, h);
                    int R = (color & 0xff0000) >> 16;
                    int G = (color & 0x00ff00) >> 8;
                    int B = color & 0x0000ff;
                    int bwc = (int) (R * 0.299 + G * 0.587 + B * 0.114);
                    org[i] = bwc <= threshold ? (byte)0:(byte)1;
                }
                // The leftmost pixel lands in the high bit, so bits 1,0,0,0,0,0,0,1 sum to 129,
                // which is stored as the byte -127.
                output[h * byteWidth + w] = (byte) (org[0] * 128 + org[1] * 64 + org[2] * 32 + org[3] * 16
                + org[4] * 8 + org[5] * 4 + org[6] * 2 + org[7]);
            }
        }
        return output;
    }

    private static byte[] formatBitmap(Bitmap bmp, byte halftoneMode) {
        PrinterDataCore printData = new PrinterDataCore();
        printData.HalftoneMode = halftoneMode;
        printData.ScaleMode = 0;
        return printData.PrintDataFormat(bmp);

    }

    public static int beep(String x) throws Exception {
        return writeData(("BEEP " + x + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * The text is sent as raw GBK bytes with no line ending added, so the caller supplies any
     * command syntax.
     */
    public static int printText(String text) throws Exception {

        return writeData(text.getBytes(LanguageEncode));
    }

    public static int writeData(byte[] data) {
        boolean isSucc = BtManager.INSTANCE.writeData(data);
        return isSucc ? 1 : 0;
    }

    /**
     * After an empty write, the method reads into an 8-byte buffer and returns "" if the read
     * fails. Zero bytes anywhere are removed and the rest keep their order, so
     * {'A','B',0,0,0,0,0,0} becomes "AB", decoded with the platform default charset.
     */
    public static String queryPrintModel() {
        writeData(new byte[]{});
        byte[] reply = new byte[8];

        if (!BtManager.INSTANCE.readData(reply)) {
            Log.e(TAG, "===打印机型号为空=");
            return "";
        }

        int emptyCount = 0;
        for (int i = 0; i < 8; i++) {
            if (reply[i] == 0) {
                emptyCount++;
            }
        }

        if (emptyCount <= 0) {
            return new String(reply);
        } else {
            byte[] withoutEmpty = new byte[8 - emptyCount];
            for (int i = 0, j = 0; i < 8; i++) {
                if (reply[i] != 0) {
                    withoutEmpty[j] = reply[i];
                    j++;
                }
            }
            Log.d(TAG, "" + Arrays.toString(withoutEmpty));
            return new String(withoutEmpty);
        }
    }
}
