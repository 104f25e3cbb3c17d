package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view;

import com.google.android.gms.maps.model.LatLng;

import ru.jaltatec.app.core.networking.models.Zone;

/**
 * The place being added, as the wizard's steps change it. Java, so that Kotlin callers may read the place both as
 * {@code zone} and {@code getZone()}.
 */
public interface ZoneInteractor {
    Zone getZone();

    void positionChanged(LatLng latLng);

    void addressChanged(String address);

    void zoneTypeChanged(Zone zone);

    void nameChanged(CharSequence s);
}
