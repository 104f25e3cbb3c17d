// Stand-in for com.google.android.gms.vision.Detector (play-services-vision, not served): a detector looks at what the
// camera stand-in (CameraSource) is shown and hands what it finds to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Releases the processor; later frames are dropped. */
    public void release() {
        Processor<T> p = processor;
        processor = null;
        if (p != null) {
            p.release();
        }
    }

    /** What this detector finds in a frame that shows the given code. */
    protected abstract SparseArray<T> detect(String shownCode);

    /** A frame from a started camera: its detections go to the processor, if one is set. */
    void receiveFrame(String shownCode) {
        Processor<T> p = processor;
        if (p != null) {
            p.receiveDetections(new Detections<>(detect(shownCode)));
        }
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
