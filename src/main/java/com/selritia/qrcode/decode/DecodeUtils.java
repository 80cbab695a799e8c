package com.selritia.qrcode.decode;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decodes the luminance plane of a frame with ZXing.
 */
public final class DecodeUtils {

    /** Data mode: QR codes only; any other mode reads every format ZXing knows. */
    public static final int DECODE_DATA_MODE_QRCODE = 10002;

    private int dataMode = DECODE_DATA_MODE_QRCODE;

    /**
     * @param decodeMode the decoding library; ZXing (10003) is the only one.
     */
    public DecodeUtils(int decodeMode) {
    }

    public void setDataMode(int dataMode) {
        this.dataMode = dataMode;
    }

    /**
     * @return the text of the code inside crop, or null when none is found.
     */
    public String decodeWithZxing(byte[] data, int width, int height, Rect crop) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (dataMode == DECODE_DATA_MODE_QRCODE) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                crop.left, crop.top, crop.width(), crop.height(), false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
