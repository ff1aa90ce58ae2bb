/*
 * Every test starts the local API server on the sample data and syncs it into the content
 * provider. It waits until the sync reports changes, then builds MainActivity and discards the
 * splash intent recorded on launch. After that, each intent a test reads comes from its own
 * actions. page() selects a pager page and runs the main looper so the fragment exists, and
 * click() fires a list row's item click as a tap would. Schedule tests go one step further: they
 * open EventsActivity from the intent MainActivity started for a result, and feed its result back
 * by hand. The server process is stopped after each test.
 */
package com.calrinex.app;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrinex.R;
import com.calrinex.content.FacoContract;
import com.calrinex.content.Syncer;

import egle.android.graphics.BitmapDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.calrinex.ApiServerStandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sections of the main screen on content synced from the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSectionsTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can recreate MainActivity later; main and pager then have to be looked up
     * again.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;
    ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Providers must be registered before the sync writes into them and before any loader
        // queries them.
        setupProviders();
        // start first stops any server process still running, so each test gets a fresh one on the
        // sample data.
        start(SAMPLE_DATA);
        AtomicBoolean synced = new AtomicBoolean();
        // The listener's first argument records whether the sync changed anything. On a fresh
        // provider the sample data must produce changes; otherwise waitUntil fails with "timed
        // out" after about 20 seconds.
        Syncer.sync(context, (changes, version) -> synced.set(changes));
        waitUntil(synced::get);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        pager = main.findViewById(R.id.pager);
        // MainActivity starts the splash on every fresh launch. Taking it off here leaves
        // nextStarted() to return only intents started by the test.
        shadowOf(main).getNextStartedActivity(); // the splash
    }

    @After
    public void tearDown() throws Exception {
        // stop destroys the process and waits for it to exit, so the next setUp can start a new
        // server on the same port.
        stop();
    }

    /**
     * Returns the fragment of page index, cast to whatever type the caller assigns it to; a wrong
     * type fails with ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T page(int index) {
        // Selecting the page without smooth scrolling and then idling the main looper lets the
        // pager create and attach that page before instantiateItem is asked for it.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) pager.getAdapter().instantiateItem(pager, index);
    }

    Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Inflates a new row for position and passes it as the clicked view, with the position also
     * given as the id. Item listeners therefore see what a real tap would give them.
     */
    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void drawerRowsSelectPagesRegistrationAndHeadersOpenTheirUrlsAndResyncAfterFifteenMinutes() {
        ListView drawer = main.findViewById(R.id.list);
        // Ten rows: the nine sections plus the registration row at index 9, which opens a link
        // rather than selecting a page.
        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals("ONLINE REGISTRATION", drawer.getAdapter().getItem(9));
        click(drawer, 3);
        assertEquals(3, pager.getCurrentItem());
        click(drawer, 9);
        assertEquals("https://registration.example.org/calrinex2023", nextStarted().getDataString());
        main.findViewById(R.id.header1).performClick();
        assertEquals("https://www.example.org/sponsor-one", nextStarted().getDataString());
        main.findViewById(R.id.header2).performClick();
        assertEquals("https://www.example.org/sponsor-two", nextStarted().getDataString());
        // no installed app takes the registration link: the screen stays
        shadowOf(main.getApplication()).checkActivities(true);
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. A null here shows that the click path handled the exception and
        // recorded no start.
        click(drawer, 9);
        assertNull(nextStarted());


        // coming back (restored) 14 and 16 minutes after the last refresh
        Bundle saved = new Bundle();
        // The same Bundle is reused: the second putLong overwrites lastRefresh.
        saved.putLong("lastRefresh", System.currentTimeMillis() - 14 * 60 * 1000);
        // Each buildActivity makes a new MainActivity, separate from main. At 14 minutes it starts
        // nothing; at 16 minutes it starts the splash, so the refresh limit lies between the two,
        // at 15 minutes per the test's name.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup(saved).get()).getNextStartedActivity());
        saved.putLong("lastRefresh", System.currentTimeMillis() - 16 * 60 * 1000);
        Intent splash = shadowOf(Robolectric.buildActivity(MainActivity.class).setup(saved).get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }

    @Test
    public void presentationLoadsFromApiAndFallsBackToBundledPage() throws Exception {
        WebView web = page(0).getView().findViewById(R.id.web);
        // The first load asks the local API server on port 8443 for the presentation page.
        assertEquals("https://localhost:8443/api/presentation.php", shadowOf(web).getLastLoadedUrl());
        // Reports a load error through the page's own WebViewClient. The page then loads the
        // bundled asset instead.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "https://localhost:8443/api/presentation.php");
        assertEquals("file:///android_asset/presentation.html", shadowOf(web).getLastLoadedUrl());
        // open throws IOException when the asset is not bundled, so this also checks that the
        // fallback page exists.
        assertNotNull(context.getAssets().open("presentation.html"));
    }

    @Test
    public void speakersListNameAndPlace() {
        // The speakers page is a ListFragment, so its list has the platform id android.R.id.list.
        ListView list = page(1).getView().findViewById(android.R.id.list);
        // The sample data holds three speakers. text1 carries the name column and text2 the place
        // column, as mapped by SpeakersFragment.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dr. Ana García", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Alicante", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void partnersOneGridSectionALevelWithLogosFromStandInAndTapOpensUrl() throws Exception {
        // Resets the download manager singleton, so logos cached or downloads left running by an
        // earlier test do not affect this grid.
        freshBitmapDownloadManager(context);
        RecyclerView grid = (RecyclerView) page(2).getView();
        // header and partners of level 1, then of 2 (twice), 3 and 4
        int[] spans = {12, 12, 12, 6, 6, 12, 4, 12, 3};
        // Stepping the clock by 20 ms each round lets delayed work on other loopers run while the
        // logos download.
        waitUntil(() -> grid.getAdapter().getItemCount() == spans.length && logosShown(grid), Duration.ofMillis(20));
        for (int i = 0; i < spans.length; i++) {
            assertEquals(spans[i], ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(i));
        }
        Bitmap[] cached = new Bitmap[1];
        // Asserting right after the call requires the listener to have run before requestBitmap
        // returned.
        BitmapDownloadManager.getInstance(context).requestBitmap(new URL("https://localhost:8443/api/logos/level1.png"), true,
                (url, bitmap) -> cached[0] = bitmap);
        assertNotNull(cached[0]);
        // Position 4 is the second level-2 partner, so its own URL must open.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("https://www.example.org/partner-silver-b", nextStarted().getDataString());
    }

    /**
     * Positions 1, 3, 4, 6 and 8 are the partner rows; the others are headers. Each partner row
     * must be laid out, its progress view hidden and its image showing a bitmap.
     */
    static boolean logosShown(RecyclerView grid) {
        for (int position : new int[]{1, 3, 4, 6, 8}) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
            if (holder == null || holder.itemView.findViewById(R.id.progress).getVisibility() == View.VISIBLE
                    || ((BitmapDrawable) ((ImageView) holder.itemView.findViewById(R.id.image)).getDrawable()).getBitmap() == null) {
                return false;
            }
        }
        return true;
    }

    /** Opens the schedule's day, as a tap does, and returns EventsActivity's list once loaded. */
    ListView scheduleDay(int day, int events) throws Exception {
        ListView days = page(3).getView().findViewById(android.R.id.list);
        click(days, day);
        eventsRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        eventsActivity = Robolectric.buildActivity(EventsActivity.class, eventsRequest).setup().get();
        ListView list = eventsActivity.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == events);
        return list;
    }

    Intent eventsRequest;
    EventsActivity eventsActivity;

    @Test
    public void scheduleDaysWithCountsOpenTheDaysEventsAndAddToCalendar() throws Exception {
        ListView days = page(3).getView().findViewById(android.R.id.list);
        // The sample schedule covers two days.
        assertEquals(2, days.getAdapter().getCount());
        View first = days.getAdapter().getView(0, null, days);
        assertTrue(((TextView) first.findViewById(R.id.day)).getText().toString().startsWith("Thursday"));
        // Four rows are counted for the first day, and the list below also has four, with the
        // header at row 0: one list row for each stored row.
        assertEquals("4 events", ((TextView) first.findViewById(R.id.count)).getText().toString());

        ListView list = scheduleDay(0, 4);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("MORNING SESSIONS", ((TextView) header.findViewById(R.id.title)).getText().toString());
        // A header row hides its add-to-calendar button.
        assertEquals(View.GONE, header.findViewById(R.id.add).getVisibility());
        View event = list.getAdapter().getView(1, null, list);
        // 09:00 to 10:30 is 90 minutes, which is the 90 × 60 × 1000 = 5,400,000 ms between the
        // calendar extras checked below.
        assertEquals("09:00 - 10:30", ((TextView) event.findViewById(R.id.time)).getText().toString());
        assertEquals("Opening lecture", ((TextView) event.findViewById(R.id.title)).getText().toString());
        assertEquals("Room A, welcome by the chair", ((TextView) event.findViewById(R.id.body)).getText().toString());

        event.findViewById(R.id.add).performClick();
        // Confirming the dialog posts work to the main looper. Idling it lets the calendar intent
        // be started before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent calendar = shadowOf(eventsActivity).getNextStartedActivity();
        // The calendar intent carries the event's title and its begin and end times in
        // milliseconds as extras.
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Opening lecture", calendar.getStringExtra("title"));
        assertEquals(90 * 60 * 1000, calendar.getLongExtra("endTime", 0) - calendar.getLongExtra("beginTime", 0));
    }

    /**
     * The detail button leads to one of three places, depending on the row. Row 1 of the first day
     * opens its URL in a view intent. Row 2 opens EventDetailActivity showing the event's detail
     * HTML. Row 3 finishes EventsActivity with RESULT_CODE_LOAD_SECTION. On the second day, row 1
     * opens EventDetailActivity loading a URL.
     */
    @Test
    public void scheduleDetailOpensUrlSectionOrEventDetail() throws Exception {
        ListView list = scheduleDay(0, 4);
        list.getAdapter().getView(1, null, list).findViewById(R.id.detail).performClick();
        assertEquals("https://www.example.org/opening", shadowOf(eventsActivity).getNextStartedActivity().getDataString());

        list.getAdapter().getView(2, null, list).findViewById(R.id.detail).performClick();
        Intent detail = shadowOf(eventsActivity).getNextStartedActivity();
        EventDetailActivity detailActivity = Robolectric.buildActivity(EventDetailActivity.class, detail).setup().get();
        assertTrue(shadowOf((WebView) detailActivity.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("Five cases"));

        list.getAdapter().getView(3, null, list).findViewById(R.id.detail).performClick();
        assertTrue(eventsActivity.isFinishing());
        assertEquals(EventsActivity.RESULT_CODE_LOAD_SECTION, shadowOf(eventsActivity).getResultCode());
        // Hands EventsActivity's result to MainActivity as if it had returned, matched by the
        // saved request intent. The pager then moves to page 5.
        shadowOf(main).receiveResult(eventsRequest, shadowOf(eventsActivity).getResultCode(), shadowOf(eventsActivity).getResultIntent());
        assertEquals(5, pager.getCurrentItem());

        // Opening the second day replaces eventsRequest and eventsActivity with new ones.
        list = scheduleDay(1, 3);
        list.getAdapter().getView(1, null, list).findViewById(R.id.detail).performClick();
        detailActivity = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(eventsActivity).getNextStartedActivity()).setup().get();
        assertEquals("https://program.events-app.example/cataract-update", shadowOf((WebView) detailActivity.findViewById(R.id.web)).getLastLoadedUrl());
    }

    /**
     * Adds two rows to the first day: a header row with only start and end, and an event with a
     * title, no body and the relative URL posters/7. Both must show, the event's body must read as
     * empty, and its detail button must open EventDetailActivity.
     */
    @Test
    public void scheduleRowsWithoutBodyOrHeaderTitleShowAndARelativeUrlOpensEventDetail() throws Exception {
        long midnight;
        // Sorted by start, the first row is the earliest stored one. Its start is taken as the
        // first day's midnight, the time a header row starts at.
        try (Cursor first = context.getContentResolver().query(FacoContract.ScheduleEvents.getUri(context), null, null, null, "start")) {
            first.moveToFirst();
            midnight = first.getLong(first.getColumnIndex("start"));
        }
        ContentValues header = new ContentValues();
        header.put(FacoContract.ScheduleEvents.START, midnight);
        header.put(FacoContract.ScheduleEvents.END, midnight);
        ContentValues event = new ContentValues();
        // 8 × 3600 × 1000 = 28,800,000 ms after midnight, so the event runs from 08:00 to 09:00 on
        // that day.
        event.put(FacoContract.ScheduleEvents.START, midnight + 8 * 3600 * 1000);
        event.put(FacoContract.ScheduleEvents.END, midnight + 9 * 3600 * 1000);
        event.put(FacoContract.ScheduleEvents.TITLE, "Poster walk");
        event.put(FacoContract.ScheduleEvents.URL, "posters/7");
        context.getContentResolver().bulkInsert(FacoContract.ScheduleEvents.getUri(context), new ContentValues[]{header, event});

        // 6 rows: the first day's 4 from the sample data plus the inserted header and event.
        ListView list = scheduleDay(0, 6);
        // The new event is found by its title rather than by an assumed position among the sorted
        // rows.
        for (int i = 0; i < 6; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Poster walk".equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                assertEquals("", ((TextView) row.findViewById(R.id.body)).getText().toString());
                row.findViewById(R.id.detail).performClick();
            }
        }
        // Only the inserted event's detail button was clicked, so this is its start.
        Intent detail = shadowOf(eventsActivity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void guestSymposiumShowsSyncedFile() {
        WebView web = page(4).getView().findViewById(R.id.web);
        assertEquals("file://" + Syncer.getGuestSymposiumFile(context).getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void liveSurgeriesListEveryEventWithViewSurgeryButton() {
        View view = page(5).getView();
        ListView list = view.findViewById(R.id.list);
        // This page hides its title view and lists every live surgery event.
        assertEquals(View.GONE, view.findViewById(R.id.title).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second event; its detail button is labelled for viewing the surgery.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Corneal transplant", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("View surgery", ((TextView) row.findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void satelliteActivitiesHeaderRowOpensQuadrantLink() {
        // Row 0 is a plain TextView header holding a title; row 1 is a day row with its event
        // count.
        ListView list = page(6).getView().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Satellite symposia at a glance", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("2 events", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.count)).getText().toString());
        // Tapping the header row opens the link that goes with it.
        click(list, 0);
        assertEquals("https://www.example.org/satellites.pdf", nextStarted().getDataString());
    }

    @Test
    public void generalInfoListsChannelsUnderHeadersAndOpensLinks() {
        // Eight rows, with headers at 0 and 5 and channels under each.
        ListView list = page(8).getView().findViewById(android.R.id.list);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("QUESTIONS IN THE ROOM", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
        assertEquals("FOLLOW US", ((TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.title)).getText().toString());
        // Row 1 starts nothing. Rows 4 and 6 each open their channel's link in a view intent.
        click(list, 1); // SMS: no link
        assertNull(nextStarted());
        click(list, 4);
        assertEquals("https://twitter.com/calrinex2023", nextStarted().getDataString());
        click(list, 6);
        assertEquals("https://www.facebook.com/calrinexcongress", nextStarted().getDataString());
    }

    @Test
    public void locationsCentreOnVenueWithOneMarkerEachColouredByTypeAndInfoDialog() throws Exception {
        // Clears any dialog left by an earlier test, so the null check below sees only dialogs
        // shown here.
        ShadowAlertDialog.reset();
        // The locations page is a ListView: row 0 gives the centre and zoom, and each later row is
        // one place.
        ListView map = (ListView) page(7).getView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("38.266944, -0.698333, zoom 12", ((TextView) map.getAdapter().getView(0, null, map)).getText().toString());
        // 8 rows: the centre row plus seven places.
        assertEquals(8, map.getAdapter().getCount());
        // Hues in degrees for rows 1 to 7 in order, each set by the place's type. colorToHSV puts
        // the hue, from 0 to 360, in hsv[0], and the check allows 1 degree either way.
        float[] hues = {0, 270, 30, 60, 240, 300, 120};
        for (int i = 0; i < hues.length; i++) {
            TextView row = (TextView) map.getAdapter().getView(i + 1, null, map);
            float[] hsv = new float[3];
            android.graphics.Color.colorToHSV(row.getCurrentTextColor(), hsv);
            assertEquals(row.getText().toString(), hues[i], hsv[0], 1f);
        }
        click(map, 3); // La Taberna: no description
        // A place without a description shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(map, 2);
        // A place with a description shows a dialog titled with its name and holding the
        // description as its message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hotel Palmeral", shadowOf(dialog).getTitle().toString());
        assertEquals("Official hotel, 10 minutes on foot", shadowOf(dialog).getMessage().toString());

        // a reload brings a new cursor, a recreated screen the same one again
        ContentValues kiosk = new ContentValues();
        kiosk.put(FacoContract.Locations.NAME, "Kiosk");
        kiosk.put(FacoContract.Locations.LATITUDE, 38.27);
        kiosk.put(FacoContract.Locations.LONGITUDE, -0.7);
        context.getContentResolver().bulkInsert(FacoContract.Locations.getUri(context), new ContentValues[]{kiosk});
        // The count changes only after the loader reloads following the insert. A ninth place then
        // gives 9 rows.
        waitUntil(() -> map.getAdapter().getCount() != 8);
        assertEquals(9, map.getAdapter().getCount());
        // Recreate makes a new MainActivity, so pager is looked up again before page() is used.
        controller.recreate();
        pager = controller.get().findViewById(R.id.pager);
        ListView recreated = (ListView) page(7).getView();
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated page shows the 9 rows without any further insert.
        assertEquals(9, recreated.getAdapter().getCount());
    }
}
