// Stand-in for Google Play services maps' MapFragment (a framework android.app.Fragment): hands its
// GoogleMap to getMapAsync callbacks on the main thread and shows it as a plain drawing: a
// background, a dot per marker, the titles of open info windows. A tap near a marker clicks it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapSurface(inflater.getContext(), map);
        return map.view;
    }

    @Override
    public void onDestroyView() {
        map.view = null;
        super.onDestroyView();
    }

    private static final class MapSurface extends View {

        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float radius;

        MapSurface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            radius = 8 * context.getResources().getDisplayMetrics().density;
            paint.setTextSize(2 * radius);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Any applied style only switches the background to grey, and its rules are never
            // read, unlike the Maps SDK, which restyles the map features they name.
            canvas.drawColor(map.getMapStyle() == null ? Color.rgb(232, 240, 222) : Color.rgb(236, 236, 236));
            for (Marker marker : map.getMarkers()) {
                float[] p = map.toScreen(marker.getPosition(), getWidth(), getHeight());
                paint.setColor(Color.rgb(204, 0, 0));
                canvas.drawCircle(p[0], p[1], radius, paint);
                if (marker.isInfoWindowShown()) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle(), p[0] + radius * 1.5f, p[1] - radius, paint);
                }
            }
        }

        /**
         * Every touch event is consumed, and only a finger lift near a marker does anything, so
         * dragging and pinching never move the camera, unlike the Maps SDK, where scroll and zoom
         * gestures pan and zoom the map.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            Marker nearest = null;
            float best = 3 * radius;
            for (Marker marker : map.getMarkers()) {
                float[] p = map.toScreen(marker.getPosition(), getWidth(), getHeight());
                float distance = (float) Math.hypot(p[0] - event.getX(), p[1] - event.getY());
                if (distance <= best) {
                    best = distance;
                    nearest = marker;
                }
            }
            if (nearest != null) {
                map.clickMarker(nearest);
            }
            return true;
        }
    }
}
