package com.sysalix.xyc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.Backend;

import com.amap.api.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: runs the launcher under Robolectric against the backend stand-in,
 * with the device at the stand-in's seed point, prints what the screen shows and saves it as
 * target/start.png. Not part of `mvn test`; run it with
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + Jobs.API);
        Jobs.device(Backend.SEED_LAT, Backend.SEED_LNG);
        Activity screen = Jobs.launch();
        MapView map = screen.findViewById(R.id.home_mapview_map);
        Jobs.until("bikes on the map", () -> !map.getMap().getMapScreenMarkers().isEmpty());

        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("texts: " + Jobs.texts(screen));
        System.out.println("bikes on the map: " + map.getMap().getMapScreenMarkers().size()
                + ", camera at " + map.getMap().getCameraPosition().target);

        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File(System.getProperty("xyc.build", "target"), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }
}
