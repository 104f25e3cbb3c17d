// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps, not served): a marker kept on the map
// that added it until it is removed or the map is cleared.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Object> shapes;
    private final Runnable changed;

    public Marker(MarkerOptions options, List<Object> shapes, Runnable changed) {
        this.options = options;
        this.shapes = shapes;
        this.changed = changed;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        changed.run();
    }

    public String getTitle() {
        return options.title;
    }

    public float getAlpha() {
        return options.alpha;
    }

    public void remove() {
        shapes.remove(this);
        changed.run();
    }
}
