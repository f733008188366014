package sysavel.denis.ppetguide;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a person does: started from the launcher, then taps on what shows. */
public class Screens {

    /** Starts the manifest's launcher activity, as the phone's launcher does. */
    public static MainActivity start() throws ClassNotFoundException {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        return start(Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch);
    }

    public static MainActivity start(Class<? extends MainActivity> activity, Intent intent) {
        MainActivity main = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frmLay);
    }

    private static Toolbar actionBar(MainActivity activity) {
        return (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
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
