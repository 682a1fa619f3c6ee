// Stand-in for the ArcGIS runtime's Basemap (com.esri.arcgisruntime), which is not served: a named
// style with the colour the stand-in MapView paints for it.
package com.esri.arcgisruntime.mapping;

import android.graphics.Color;

/**
 * Here only a name and colour; the runtime's basemaps hold layers.
 */
public class Basemap {
    private final String name;
    private final int color;

    private Basemap(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public static Basemap createImagery() {
        return new Basemap("Imagery", Color.rgb(60, 90, 60));
    }

    public static Basemap createStreetsVector() {
        return new Basemap("Streets", Color.rgb(235, 232, 220));
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }
}
