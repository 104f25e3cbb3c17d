// Stand-in for com.google.android.gms.maps.MapView (play-services-maps, not served): a plain view holding one GoogleMap.
// It draws the map's circles, lines and markers (as dots) on a blank background around the camera's target, and a
// finger dragged across it moves the camera as on a real map. It keeps the camera in the saved state.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this::invalidate);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean destroyed;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("camera")) {
            double[] camera = savedInstanceState.getDoubleArray("camera");
            map.setCamera(new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray("camera", new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    /**
     * These lifecycle calls do nothing in this stub, whereas the library's MapView needs each one
     * forwarded for the map to load and draw.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** The map is handed over on the main thread once the current work is done, as the real view does when ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> {
            if (!destroyed) callback.onMapReady(map);
        });
    }

    /** The world is 256 dp wide at zoom 0 and doubles with each zoom level (Web Mercator). */
    private double worldSize() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom) * getResources().getDisplayMetrics().density;
    }

    private PointF world(LatLng point) {
        double size = worldSize();
        double sin = Math.sin(Math.toRadians(point.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new PointF((float) ((point.longitude + 180) / 360 * size), (float) (y * size));
    }

    private LatLng latLng(double x, double y) {
        double size = worldSize();
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, x / size * 360 - 180);
    }

    /** Where the point is on this view, with the camera's target at the centre. */
    private PointF screen(LatLng point) {
        PointF p = world(point);
        PointF c = world(map.getCameraPosition().target);
        return new PointF(p.x - c.x + getWidth() / 2f, p.y - c.y + getHeight() / 2f);
    }

    /**
     * Only a one-finger drag is handled, panning the camera and reporting a gesture start and a
     * rest on release; unlike the library's map, there is no pinch or double-tap zoom, rotation or
     * fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    map.startMove(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                }
                PointF c = world(map.getCameraPosition().target);
                map.setCamera(new CameraPosition(latLng(c.x - (event.getX() - lastX), c.y - (event.getY() - lastY)),
                        map.getCameraPosition().zoom));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.rest();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Markers are fixed-size red dots that ignore their icon, anchor and z-index, and circles get
     * no outline, unlike the library's map, which draws marker images and circle strokes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(236, 234, 228));
        List<Object> shapes = map.shapes;
        for (Object shape : shapes) {
            if (shape instanceof Circle) {
                Circle circle = (Circle) shape;
                PointF centre = screen(circle.getCenter());
                // metres to pixels at this latitude
                double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(circle.getCenter().latitude)) / worldSize();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(centre.x, centre.y, (float) (circle.getRadius() / metresPerPixel), paint);
            } else if (shape instanceof Polyline) {
                Polyline line = (Polyline) shape;
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                List<LatLng> points = line.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    PointF a = screen(points.get(i - 1));
                    PointF b = screen(points.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            } else if (shape instanceof Marker) {
                Marker marker = (Marker) shape;
                PointF p = screen(marker.getPosition());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.argb((int) (255 * marker.getAlpha()), 219, 68, 55));
                canvas.drawCircle(p.x, p.y, 6 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }
}
