/*
 * Wraps a point, a title and an index as an item for map marker clustering. The position is built
 * once as a LatLng from the given latitude and longitude and cannot change afterwards.
 */
package com.drataro.pellefen.utilities;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class itemMarkerClustering implements ClusterItem {
    private final LatLng mPosition;
    private final String mTitle;
    private final int mIndex;


    public itemMarkerClustering(double lat, double lng, String title, int index) {
        mPosition = new LatLng(lat, lng);
        mTitle = title;
        mIndex = index;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIndex() {
        return mIndex;
    }
}
