// Stand-in for com.google.android.gms.maps.model.Circle (play-services-maps, not served): a circle kept on the map.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * There are no setters, unlike the library's Circle, so the centre, radius and fill stay as added.
 */
public final class Circle {
    private final CircleOptions options;
    private final List<Object> shapes;
    private final Runnable changed;

    public Circle(CircleOptions options, List<Object> shapes, Runnable changed) {
        this.options = options;
        this.shapes = shapes;
        this.changed = changed;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public void remove() {
        shapes.remove(this);
        changed.run();
    }
}
