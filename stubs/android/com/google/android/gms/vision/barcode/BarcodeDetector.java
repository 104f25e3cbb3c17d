// Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (play-services-vision, not served): the code shown
// to the camera stand-in is a QR code; the detector finds it when it looks for that format (0 means every format).
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

public final class BarcodeDetector extends Detector<Barcode> {
    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    protected SparseArray<Barcode> detect(String shownCode) {
        SparseArray<Barcode> found = new SparseArray<>();
        if (formats == 0 || (formats & Barcode.QR_CODE) != 0) {
            found.put(0, new Barcode(Barcode.QR_CODE, shownCode));
        }
        return found;
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
