// Stand-in for the ArcGIS runtime's MapView (com.esri.arcgisruntime), which is not served: a plain
// map renderer whose map reports LOADED once the view is attached to a window; it paints the
// colour of its map's basemap while it is resumed.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.esri.arcgisruntime.mapping.ArcGISMap;

public class MapView extends FrameLayout {
    private final ArcGISMap map = new ArcGISMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Never null here; the runtime's MapView has no map until setMap is called.
     */
    public ArcGISMap getMap() {
        return map;
    }

    public void resume() {
        setWillNotDraw(false);
        invalidate();
    }

    public void pause() {
        setWillNotDraw(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getBasemap().getColor());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.loadAsync();
    }
}
