// Stand-in for the maps utility library's ClusterRenderer: shows a cluster manager's items on its map.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;

public interface ClusterRenderer<T extends ClusterItem> {
    void onClustersChanged(Collection<T> items);
}
