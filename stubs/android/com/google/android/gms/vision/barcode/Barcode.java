// Stand-in for com.google.android.gms.vision.barcode.Barcode (play-services-vision, not served): one code found in a
// frame, with its format and the text it holds.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public int format;
    public String displayValue;

    public Barcode(int format, String displayValue) {
        this.format = format;
        this.displayValue = displayValue;
    }
}
