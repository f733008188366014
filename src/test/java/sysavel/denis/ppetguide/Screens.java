package sysavel.denis.ppetguide;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a person does: started from the launcher, then taps on what shows. */
public class Screens {

    /** The app's background tasks whose end the main thread has not yet taken. */
    private static final AtomicInteger running = new AtomicInteger();
    /** Set when the main thread let a message wait 5 s, for which Android stops an app as hung. */
    private static volatile boolean notResponding;

    /** Starts the manifest's launcher activity, as the phone's launcher does. */
    public static MainActivity start() throws ClassNotFoundException {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        return start(Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch);
    }

    public static MainActivity start(Class<? extends MainActivity> activity, Intent intent) {
        notResponding = false;
        ShadowPausedAsyncTask.overrideExecutor(Screens::inBackground);
        MainActivity main = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return main;
    }

    /**
     * Runs an AsyncTask's work on a pool thread once the main thread has taken a message, as a
     * phone's main thread must go on taking its input while the app downloads.
     */
    private static void inBackground(Runnable work) {
        running.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        CountDownLatch answered = new CountDownLatch(1);
        main.post(answered::countDown);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                if (!answered.await(5, TimeUnit.SECONDS))
                    notResponding = true;
                work.run();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            } finally {
                main.post(running::decrementAndGet);
            }
        });
    }

    /** Lets the main thread and the background tasks run until all is done. */
    public static void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        } while (running.get() > 0);
        if (notResponding)
            throw new AssertionError("the main thread waited 5 s on a background task");
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frmLay);
    }

    private static Toolbar actionBar(MainActivity activity) {
        return activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
    }

    /** Taps a menu item, a button or a list row by its text. */
    public static void tap(MainActivity activity, String text) {
        Toolbar bar = actionBar(activity);
        for (int i = 0; i < bar.getMenu().size(); i++) {
            MenuItem item = bar.getMenu().getItem(i);
            if (text.equals(String.valueOf(item.getTitle()))) {
                bar.getMenu().performIdentifierAction(item.getItemId(), 0);
                idle();
                return;
            }
        }
        View view = withText(screen(activity).getView(), text);
        if (view != null) {
            view.performClick();
            idle();
            return;
        }
        ListView list = ((ListFragment) screen(activity)).getListView();
        for (int position = 0; position < list.getCount(); position++) {
            Object row = list.getItemAtPosition(position);
            if (row instanceof Map && text.equals(((Map<?, ?>) row).get("name"))) {
                list.performItemClick(null, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap says " + text);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup && !(view instanceof ListView))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The rows of a list screen, as "name | subname". */
    public static List<String> rows(MainActivity activity) {
        ListView list = ((ListFragment) screen(activity)).getListView();
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < list.getCount(); position++) {
            Object row = list.getItemAtPosition(position);
            if (row instanceof Map)
                rows.add(((Map<?, ?>) row).get("name") + " | " + ((Map<?, ?>) row).get("subname"));
        }
        return rows;
    }

    /** The action bar's up arrow, or null where it shows none. */
    public static View upArrow(MainActivity activity) {
        Toolbar bar = actionBar(activity);
        if (bar.getNavigationIcon() == null)
            return null;
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton)
                return bar.getChildAt(i);
        return null;
    }
}
