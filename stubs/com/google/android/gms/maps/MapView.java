package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for the Maps SDK's map view (not served here). It draws no map: a plain field with a
 * dot for each marker. A tap becomes the latitude and longitude under it, worked out in the Web
 * Mercator projection from the camera's centre and zoom (a world 256 dp wide at zoom 0).
 */
public class MapView extends View {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
    }

    /**
     * The world position of a point, as fractions of the world's width and height.
     */
    private static double[] toWorld(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[] {point.longitude / 360 + 0.5,
                0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    public LatLng fromScreen(float x, float y) {
        double[] centre = toWorld(map.getCameraPosition().target);
        double worldX = centre[0] + (x - getWidth() / 2.0) / worldSize();
        double worldY = centre[1] + (y - getHeight() / 2.0) / worldSize();
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
        return new LatLng(latitude, (worldX - 0.5) * 360);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
            map.clickListener.onMapClick(fromScreen(event.getX(), event.getY()));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(220, 235, 210));
        double[] centre = toWorld(map.getCameraPosition().target);
        paint.setColor(Color.rgb(200, 30, 30));
        for (Marker marker : map.markers) {
            double[] point = toWorld(marker.getPosition());
            canvas.drawCircle((float) (getWidth() / 2.0 + (point[0] - centre[0]) * worldSize()),
                    (float) (getHeight() / 2.0 + (point[1] - centre[1]) * worldSize()), 12, paint);
        }
    }
}
