// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API); the stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
