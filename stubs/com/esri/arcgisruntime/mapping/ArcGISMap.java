// Stand-in for the ArcGIS runtime's ArcGISMap (com.esri.arcgisruntime), which is not served: a map
// that reports its load status; it has nothing to fetch, so loading completes at once.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.loadable.LoadStatus;

public class ArcGISMap {
    private LoadStatus loadStatus = LoadStatus.NOT_LOADED;
    private Basemap basemap = Basemap.createStreetsVector();

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public Basemap getBasemap() {
        return basemap;
    }

    public void setBasemap(Basemap basemap) {
        this.basemap = basemap;
    }

    public void loadAsync() {
        // Completes at once here; the runtime loads asynchronously, passing through LOADING.
        loadStatus = LoadStatus.LOADED;
    }
}
