// Stand-in for com.google.android.gms.vision.CameraSource (play-services-vision, not served). There is no camera: a
// started source is a device that a host or a test shows a code to with CameraSource.showCode(text); the source's
// detector then gets that frame. The preview size, frame rate and focus asked for are accepted and have no effect.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraSource {
    /** The sources between start and stop. */
    private static final List<CameraSource> STARTED = new CopyOnWriteArrayList<>();
    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (!STARTED.contains(this)) {
            STARTED.add(this);
        }
        return this;
    }

    public void stop() {
        STARTED.remove(this);
    }

    public void release() {
        stop();
    }

    /** Shows a QR code with this text to every started camera; returns how many saw it. */
    public static int showCode(String text) {
        int seen = 0;
        for (CameraSource source : STARTED) {
            source.detector.receiveFrame(text);
            seen++;
        }
        return seen;
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
