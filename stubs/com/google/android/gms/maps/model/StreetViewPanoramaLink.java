// Stand-in for com.google.android.gms.maps.model.StreetViewPanoramaLink (Google Maps Android API): the type of
// StreetViewPanoramaLocation.links; the stand-in panorama has no neighbours, so none is ever made.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLink {

    private StreetViewPanoramaLink() {
    }
}
