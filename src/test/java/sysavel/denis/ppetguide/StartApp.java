package sysavel.denis.ppetguide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import example.college.GuideServer;

/**
 * Starts the app in its host here, Robolectric, with the guide server's stand-in: MainActivity
 * from the launcher, as the phone starts it. -Dtaps="Корпуса;Корпус #1" taps those texts in turn
 * (buttons, list rows, menu items; "up" and "back" too). Each screen is printed and drawn to
 * target/screens/N.png. Not a test: the README's start command names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = GuideServer.start(Paths.get("stubs", "server"));
        MainActivity activity = Screens.start();
        show(activity, 0);
        int screen = 0;
        for (String tap : System.getProperty("taps", "").trim().split("\\s*;\\s*")) {
            if (tap.isEmpty())
                continue;
            if (tap.equals("back"))
                activity.onBackPressed();
            else if (tap.equals("up"))
                Screens.upArrow(activity).performClick();
            else
                Screens.tap(activity, tap);
            Screens.idle();
            show(activity, ++screen);
        }
        server.stop(0);
    }

    private static void show(MainActivity activity, int screen) throws Exception {
        System.out.println("== " + screen + ": " + activity.getTitle()
                + (Screens.upArrow(activity) != null ? " (up arrow)" : ""));
        if (Screens.screen(activity) instanceof ListFragment)
            for (String row : Screens.rows(activity))
                System.out.println("   " + row);
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/screens", screen + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + file);
    }
}
