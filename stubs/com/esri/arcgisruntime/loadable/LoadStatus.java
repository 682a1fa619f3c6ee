// Stand-in for the ArcGIS runtime's LoadStatus (com.esri.arcgisruntime), which is not served.
package com.esri.arcgisruntime.loadable;

public enum LoadStatus {
    LOADED, LOADING, NOT_LOADED, FAILED_TO_LOAD
}
