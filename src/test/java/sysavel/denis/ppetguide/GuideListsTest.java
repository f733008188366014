/*
 * Walks the app's server-filled list screens as a user would, against GuideServer started once on
 * stubs/server, which points the JVM's HTTP proxy at itself so the app's URLs stay as they are.
 * Each test launches MainActivity through Screens.start, taps visible texts with Screens.tap,
 * which waits for background downloads, and compares the title and the rows read as "name |
 * subname".
 */
package sysavel.denis.ppetguide;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.Arrays;

import example.college.GuideServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lists that the guide server fills, from its stand-in and stubs/server/guide.json. */
@RunWith(RobolectricTestRunner.class)
public class GuideListsTest {

    private static HttpServer server;

    /**
     * All tests share one server, since none of them changes its data; it stops with no delay
     * after the last test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = GuideServer.start(Paths.get("stubs", "server"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void houseRoomsRoomCardAndItsStaffCard() throws Exception {
        MainActivity activity = Screens.start();
        Screens.tap(activity, activity.getString(R.string.houses));
        assertEquals(4, Screens.rows(activity).size());

        Screens.tap(activity, "Корпус #1");
        assertEquals(activity.getString(R.string.audience), activity.getTitle().toString());
        assertEquals(Arrays.asList("101 | Кабинет математики", "102 | Зал для собраний"), Screens.rows(activity));

        // Rows are tapped by their "name" value, here the room number alone; the subtitle after "
        // | " takes no part in matching.
        Screens.tap(activity, "101");
        assertEquals(activity.getString(R.string.fullaudience), activity.getTitle().toString());
        // The room card lists each field as value | label and ends with its staff member, whose
        // row opens that person's card.
        assertEquals(Arrays.asList("101 | Аудитория", "1 | Этаж", "1 | Корпус", "30 | Вместительность",
                "Учебный кабинет | Тип", "Кабинет математики | Описание",
                "Петрова Мария Сергеевна | Преподаватель математики"), Screens.rows(activity));

        Screens.tap(activity, "Петрова Мария Сергеевна");
        assertEquals(activity.getString(R.string.fullpersonnel), activity.getTitle().toString());
        assertEquals("Петрова Мария Сергеевна | ФИО", Screens.rows(activity).get(0));
    }

    @Test
    public void unitStaffAndStaffCardWithPhotoOrPlaceholder() throws Exception {
        MainActivity activity = Screens.start();
        Screens.tap(activity, activity.getString(R.string.personnel));
        assertEquals(5, Screens.rows(activity).size());

        Screens.tap(activity, "Все");
        assertEquals(activity.getString(R.string.personnel), activity.getTitle().toString());
        assertEquals(Arrays.asList("Иванов Иван Иванович | Заместитель директора",
                "Петрова Мария Сергеевна | Преподаватель математики",
                "Сидоров Пётр Алексеевич | Мастер производственного обучения",
                "Кузнецова Анна Викторовна | Воспитатель"), Screens.rows(activity));

        // The card's header is the photo downloaded for this person, so its bitmap height must
        // match the file's.
        Screens.tap(activity, "Иванов Иван Иванович");
        assertEquals(activity.getString(R.string.fullpersonnel), activity.getTitle().toString());
        // stubs/server/photo/1.jpg is 90 x 120.
        assertEquals(120, ((BitmapDrawable) header(activity).getDrawable()).getBitmap().getHeight());
        // The site row is matched by its name, which is the URL itself; tapping it starts an
        // ACTION_VIEW intent instead of opening a screen.
        Screens.tap(activity, "http://college.example/ivanov");
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://college.example/ivanov", site.getDataString());

        // The back-stack pop runs on the main looper, so idle must run before the staff list can
        // be tapped again.
        activity.onBackPressed();
        Screens.idle();
        Screens.tap(activity, "Петрова Мария Сергеевна");
        // This card must fall back to the no_photo resource; the shadow records which resource id
        // the drawable was created from.
        assertEquals(R.drawable.no_photo, shadowOf(header(activity).getDrawable()).getCreatedFromResId());
    }

    /**
     * Builds position 0's view afresh from the adapter rather than reading the on-screen child, so
     * a card whose first item is not an ImageView fails the cast.
     */
    private static ImageView header(MainActivity activity) {
        ListView list = ((ListFragment) Screens.screen(activity)).getListView();
        return (ImageView) list.getAdapter().getView(0, null, list);
    }

    @Test
    public void scheduleRowOpensItsUrl() throws Exception {
        MainActivity activity = Screens.start();
        Screens.tap(activity, activity.getString(R.string.schedules));
        assertEquals(activity.getString(R.string.schedules), activity.getTitle().toString());
        assertEquals(Arrays.asList("Очное отделение | Расписание занятий 1 семестр",
                "Заочное отделение | Расписание сессии зима"), Screens.rows(activity));

        // A schedule row opens no screen: it hands that row's document URL to an ACTION_VIEW
        // intent.
        Screens.tap(activity, "Заочное отделение");
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, schedule.getAction());
        assertEquals("http://college.example/schedule/extramural.pdf", schedule.getDataString());
    }

    @Test
    public void houseWithoutRoomsShowsEmpty() throws Exception {
        MainActivity activity = Screens.start();
        Screens.tap(activity, activity.getString(R.string.houses));
        Screens.tap(activity, "Корпус #4");

        // A house with no rooms leaves the list empty, so the ListFragment's empty view must be
        // shown with R.string.empty.
        View empty = ((ListFragment) Screens.screen(activity)).getListView().getEmptyView();
        assertEquals(activity.getString(R.string.empty), ((TextView) empty).getText().toString());
        assertTrue(empty.isShown());
    }
}
