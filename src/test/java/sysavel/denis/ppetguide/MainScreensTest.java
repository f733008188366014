/*
 * Checks the screens MainActivity shows without the guide server, each test starting it through
 * Screens.start as the launcher does. It covers the start screen, the no-connection screen and its
 * restart intent, the bell timetable, the about screen's click counter, and how the up arrow and
 * Back unwind the back stack, asserting the hosted fragment, the title and whether an up arrow
 * shows.
 */
package sysavel.denis.ppetguide;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import sysavel.denis.ppetguide.fragments.AboutFragment;
import sysavel.denis.ppetguide.fragments.InfoFragment;
import sysavel.denis.ppetguide.fragments.MainFragment;
import sysavel.denis.ppetguide.fragments.NoInternetFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that need no server: start, no connection, rings, about, up and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    @Test
    public void startShowsMainScreen() throws Exception {
        MainActivity activity = Screens.start();

        assertTrue(Screens.screen(activity) instanceof MainFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        for (int button : new int[]{R.id.housesBtn, R.id.personnelBtn, R.id.ringsBtn, R.id.schedulesBtn})
            assertTrue(activity.findViewById(button).isShown());
        // The start screen has no screen before it, so the action bar shows no up arrow.
        assertNull(Screens.upArrow(activity));
    }

    @Test
    public void withoutNetworkShowsNoConnectionWhoseButtonStartsAfresh() throws Exception {
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept for restoring before the relaunch; setting null makes
        // onCreate's network check choose NoInternetFragment.
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        connectivity.setActiveNetworkInfo(null);
        MainActivity activity = Screens.start();
        assertTrue(Screens.screen(activity) instanceof NoInternetFragment);

        // The button relaunches MainActivity in a cleared task instead of swapping the fragment,
        // so onCreate runs its network check again.
        Screens.tap(activity, "Проверить");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        connectivity.setActiveNetworkInfo(network);
        // Started from the recorded intent with the network back, the activity shows the main
        // screen.
        assertTrue(Screens.screen(Screens.start(MainActivity.class, restart)) instanceof MainFragment);
    }

    @Test
    public void ringsButtonShowsBellTimetable() throws Exception {
        MainActivity activity = Screens.start();
        Screens.tap(activity, activity.getString(R.string.rings));

        assertEquals(activity.getString(R.string.rings), activity.getTitle().toString());
        assertEquals(21, Screens.rows(activity).size());
        // Index 1, the second row, holds the first lesson's times.
        assertEquals("08:30 - 09:15 | Первый урок", Screens.rows(activity).get(1));
    }

    @Test
    public void aboutItemOpensAboutWhoseImageHidesTwoMessages() throws Exception {
        MainActivity activity = Screens.start();
        // Screens.tap checks toolbar menu items first, so this reaches the about case of
        // onOptionsItemSelected.
        Screens.tap(activity, activity.getString(R.string.action_about));
        assertTrue(Screens.screen(activity) instanceof AboutFragment);
        assertEquals(activity.getString(R.string.action_about), activity.getTitle().toString());

        ImageView image = activity.findViewById(R.id.AboutImageView);
        // The first four clicks show nothing; the fifth shows a toast and turns the image to 90
        // degrees, and the ninth shows a second message and turns it to 180.
        for (int tap = 1; tap <= 4; tap++)
            image.performClick();
        assertNull(ShadowToast.getLatestToast());
        image.performClick();
        assertEquals("Кажется там есть что-то интересное...", ShadowToast.getTextOfLatestToast());
        assertEquals(90, image.getRotation(), 0);
        for (int tap = 6; tap <= 9; tap++)
            image.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Послание потомкам"));
        assertEquals(180, image.getRotation(), 0);
        assertTrue(((TextView) activity.findViewById(R.id.AboutTextView)).getText().toString()
                .startsWith("Привет Мир!"));
    }

    @Test
    public void upAndBackReturnToScreenBefore() throws Exception {
        MainActivity activity = Screens.start();
        Screens.tap(activity, activity.getString(R.string.rings));
        // About opens from the menu on top of the rings screen, leaving rings below it on the back
        // stack.
        Screens.tap(activity, activity.getString(R.string.action_about));

        // The up arrow calls onBackPressed, and the pop runs on the main looper, hence idle before
        // checking.
        Screens.upArrow(activity).performClick();
        Screens.idle();
        assertTrue(Screens.screen(activity) instanceof InfoFragment);
        assertEquals(activity.getString(R.string.rings), activity.getTitle().toString());
        // Rings is not the start screen, so it keeps its up arrow.
        assertNotNull(Screens.upArrow(activity));

        // Back from rings reaches the start screen, whose title returns and whose up arrow
        // disappears.
        activity.onBackPressed();
        Screens.idle();
        assertTrue(Screens.screen(activity) instanceof MainFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertNull(Screens.upArrow(activity));
    }
}
