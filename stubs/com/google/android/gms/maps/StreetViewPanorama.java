// Stand-in for com.google.android.gms.maps.StreetViewPanorama (Google Maps Android API): a panorama without imagery
// at the position set, so it has no links to neighbouring panoramas.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {
    private StreetViewPanoramaLocation location;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        // The position is taken as given with a null panorama id; the real panorama moves to the
        // nearest panorama it finds.
        location = new StreetViewPanoramaLocation(new StreetViewPanoramaLink[0], position, null);
    }

    public StreetViewPanoramaLocation getLocation() {
        return location;
    }
}
