// Stand-in for com.google.android.gms.maps.MapView (play-services-maps, not served): the feed's layout holds one and
// shows no map, so this is a plain container.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
