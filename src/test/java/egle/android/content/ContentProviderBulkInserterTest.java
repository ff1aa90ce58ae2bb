/*
 * Checks that a second bulk insert of speakers replaces the rows left by the first instead of
 * adding to them. The insert helper turns a JSON array into Speaker objects with Gson, runs
 * SpeakersBulkInserter and waits until its listener stores the count. The test registers the
 * content provider first, then reads the "name" and "place" columns back through the resolver.
 */
package egle.android.content;

import android.content.Context;
import android.database.Cursor;

import com.calrinex.R;
import com.calrinex.content.FacoContentProvider;
import com.calrinex.content.FacoContract;
import com.calrinex.content.Speaker;
import com.calrinex.content.SpeakersBulkInserter;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.calrinex.ApiServerStandIn.waitUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderBulkInserterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Integer inserted;

    private void insert(String speakersJson) throws InterruptedException {
        // Clearing the count first keeps waitUntil from returning at once on the count of the
        // previous run.
        inserted = null;
        new SpeakersBulkInserter(new Gson().fromJson(speakersJson, Speaker[].class), context,
                (task, count) -> inserted = count).execute();
        waitUntil(() -> inserted != null);
    }

    @Test
    public void secondRunReplacesRowsOfFirst() throws Exception {
        // The provider must be registered under its authority before any insert, or resolver calls
        // would find no provider.
        Robolectric.setupContentProvider(FacoContentProvider.class, context.getString(R.string.faco_content_provider_authority));

        insert("[{\"nombre\":\"Ana\",\"localidad\":\"Lima\"},{\"nombre\":\"Bo\",\"localidad\":\"Oslo\"}]");
        assertEquals(2, (int) inserted);
        insert("[{\"nombre\":\"Cy\",\"localidad\":\"Rome\"}]");
        assertEquals(1, (int) inserted);

        try (Cursor cursor = context.getContentResolver().query(FacoContract.Speakers.getUri(context),
                new String[]{"name", "place"}, null, null, null)) {
            // Two speakers, then one: a single row left shows the second run removed the first
            // run's rows, and its JSON keys "nombre" and "localidad" come back as name and place.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Cy", cursor.getString(0));
            assertEquals("Rome", cursor.getString(1));
        }
    }
}
