// Stand-in for Google Maps' Marker: a marker that a GoogleMap stand-in holds; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * The snippet is fixed here, as this stub has no setSnippet, unlike Google Maps' Marker.
 */
public final class Marker {
    private final Collection<Marker> onMap;
    private LatLng position;
    private String title;
    private final String snippet;
    private boolean draggable;

    public Marker(MarkerOptions options, Collection<Marker> onMap) {
        this.onMap = onMap;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        onMap.remove(this);
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
