// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API): a marker image, never drawn here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
