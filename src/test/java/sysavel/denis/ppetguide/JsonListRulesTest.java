/*
 * Feeds getSimpleAdapterFromJsonParser a small data file through GuideServer and reads back each
 * adapter row as "name | subname | id", pinning how names, subtitles and ids are built and which
 * rows are dropped. Each test writes DATA to a fresh temporary folder and starts its own server,
 * so the test that stops it leaves the others unaffected.
 */
package sysavel.denis.ppetguide;

import android.widget.SimpleAdapter;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import example.college.GuideServer;

import static org.junit.Assert.assertEquals;

/** The rules by which getSimpleAdapterFromJsonParser turns the server's answers into rows. */
@RunWith(RobolectricTestRunner.class)
public class JsonListRulesTest {

    /**
     * The map entries hold an exact duplicate, an entry differing only in description, and two
     * without a caption, one JSON null and one empty string.
     */
    private static final String DATA = "{"
            + "\"employ\": ["
            + " {\"unit\": \"u\", \"surname\": \"A\", \"name\": \"B\", \"post\": \"post\", \"main_post\": \"main\"},"
            + " {\"unit\": \"u\", \"surname\": \"C\", \"post\": \"post\", \"main_post\": \"\"},"
            + " {\"unit\": \"u\", \"surname\": \"D\", \"post\": \"post\", \"main_post\": null}],"
            + "\"map\": ["
            + " {\"house\": \"1\", \"caption\": \"1\", \"description\": \"a\", \"id_audience\": \"7\"},"
            + " {\"house\": \"1\", \"caption\": \"1\", \"description\": \"a\", \"id_audience\": \"7\"},"
            + " {\"house\": \"1\", \"caption\": \"1\", \"description\": \"b\", \"id_audience\": \"7\"},"
            + " {\"house\": \"1\", \"caption\": null, \"description\": \"c\"},"
            + " {\"house\": \"1\", \"caption\": \"\", \"description\": \"d\"}],"
            + "\"schedule\": ["
            + " {\"short_title\": \"S\", \"description\": \"d\", \"period\": \"p\", \"url\": \"http://u\"},"
            + " {\"short_title\": \"T\"},"
            + " {\"description\": \"no title\", \"url\": \"http://v\"}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        Files.write(folder.getRoot().toPath().resolve("guide.json"), DATA.getBytes(StandardCharsets.UTF_8));
        server = GuideServer.start(folder.getRoot().toPath());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * get() blocks until the task's result is ready; a row without an id prints null, as string
     * concatenation renders a missing key that way.
     */
    private static List<String> rows(String type, String id) throws Exception {
        SimpleAdapter adapter = new getSimpleAdapterFromJsonParser(RuntimeEnvironment.getApplication())
                .execute(type, id).get();
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getCount(); position++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(position);
            rows.add(row.get("name") + " | " + row.get("subname") + " | " + row.get("id"));
        }
        return rows;
    }

    @Test
    public void staffSubtitleIsMainPostWhereThereIsOneElsePost() throws Exception {
        // "A B" joins surname and name; C's empty main_post and D's null main_post both fall back
        // to post.
        assertEquals(Arrays.asList("A B | main | null", "C | post | null", "D | post | null"), rows("personnel", "u"));
    }

    @Test
    public void repeatedRowsAndRowsWithoutNameAreDropped() throws Exception {
        // The two identical entries collapse into one, while the entry differing only in
        // description stays; the null and empty captions drop their rows.
        assertEquals(Arrays.asList("1 | a | 7", "1 | b | 7"), rows("audience", "1"));
    }

    @Test
    public void scheduleSubtitleJoinsDescriptionAndPeriodAndItsIdIsTheUrl() throws Exception {
        // S gets "d p", description and period joined by a space; T has neither, so its subtitle
        // is that single space and its id, the url, is null. The entry without short_title is
        // dropped.
        assertEquals(Arrays.asList("S | d p | http://u", "T |   | null"), rows("schedules", null));
    }

    @Test
    public void noAnswerGivesEmptyList() throws Exception {
        // With the server stopped its proxy port no longer answers, and the task must still return
        // an adapter, with zero rows.
        server.stop(0);
        assertEquals(Collections.emptyList(), rows("schedules", null));
    }
}
