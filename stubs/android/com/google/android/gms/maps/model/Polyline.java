// Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps, not served): a line kept on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no setPoints or other setter, unlike the library's Polyline, so the points, colour and
 * width stay as added.
 */
public final class Polyline {
    private final PolylineOptions options;
    private final List<Object> shapes;
    private final Runnable changed;

    public Polyline(PolylineOptions options, List<Object> shapes, Runnable changed) {
        this.options = options;
        this.shapes = shapes;
        this.changed = changed;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }

    public int getColor() {
        return options.color;
    }

    public float getWidth() {
        return options.width;
    }

    public void remove() {
        shapes.remove(this);
        changed.run();
    }
}
