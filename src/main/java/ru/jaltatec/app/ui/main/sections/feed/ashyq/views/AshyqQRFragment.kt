/*
 * Scans QR codes from the camera and opens the pass screen with the first decoded value.
 * onViewCreated builds the barcode detector and then the camera source that feeds it, and ties
 * camera start and stop to the preview surface callbacks. Detections are posted to the main looper
 * before the fragment transaction runs. onDestroy releases the detector and the camera.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq.views

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.databinding.FragmentAshyqQrBinding

class AshyqQRFragment : CoreFragment(R.layout.fragment_ashyq_qr) {

    private lateinit var barcodeDetector: BarcodeDetector
    lateinit var cameraSource: CameraSource

    private var viewBinding: FragmentAshyqQrBinding? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding = FragmentAshyqQrBinding.bind(view)

        activity?.setTitle(getString(R.string.reading_qr))

        // Order matters: initCamera passes barcodeDetector to the CameraSource builder, so the
        // detector must exist first.
        initBarcodeDetector()
        initCamera()
    }

    private fun initBarcodeDetector() {
        barcodeDetector = BarcodeDetector.Builder(context)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build()
        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                val qrCodes = detections?.detectedItems
                // Each detection batch with at least one code posts a navigation using the first
                // item's displayValue; a null value becomes an empty string.
                if ((qrCodes?.size() ?: 0) > 0) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        val code = qrCodes?.valueAt(0)?.displayValue
                        goToPassFragment(code ?: "")
                    }
                }
            }

            override fun release() {
            }
        })
    }

    private fun initCamera() {
        // Frames from this source go to barcodeDetector, whose processor handles the results.
        cameraSource = CameraSource.Builder(context, barcodeDetector)
                .setRequestedPreviewSize(1024, 768)
                .setRequestedFps(25.0f)
                .setAutoFocusEnabled(true)
                .build()

        viewBinding?.cameraSurface?.holder?.addCallback(object : SurfaceHolder.Callback2 {
            override fun surfaceRedrawNeeded(holder: SurfaceHolder) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource.stop()
            }

            // Starts the camera only when permission is already granted. Otherwise it asks for
            // permission with request code 123, and onRequestPermissionsResult matches that code
            // to start the camera on the same surface holder.
            override fun surfaceCreated(holder: SurfaceHolder) {
                if (ContextCompat.checkSelfPermission(
                                context!!,
                                android.Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                ) {
                    cameraSource.start(holder)
                } else {
                    this@AshyqQRFragment.requestPermissions(arrayOf(android.Manifest.permission.CAMERA), 123)
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 123) {
            // The result array is empty when the request is interrupted; only a grant of the first
            // permission starts the camera.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewBinding?.cameraSurface?.run {
                    holder?.run {
                        cameraSource.start(this)
                    }
                }
            }
        }
    }

    /**
     * Passes the scanned value under the "Uri" key that AshyqPassFragment reads in onViewCreated,
     * then replaces the container synchronously with commitNow.
     */
    private fun goToPassFragment(uri: String) {
        val fragment = AshyqPassFragment()
        val args = Bundle().apply {
            putString("Uri", uri)
        }
        fragment.arguments = args
        fragmentManager?.beginTransaction()?.run {
            replace(R.id.containerAshyq, fragment)
            commitNow()
        }
    }

    override val name: String = "AshyqQRScreen"

    /**
     * Releases the detector and the camera; the camera source is stopped before it is released.
     */
    override fun onDestroy() {
        super.onDestroy()

        barcodeDetector.release()
        cameraSource.stop()
        cameraSource.release()
    }
}
