/*
 * Launches the app the way the home screen would. It resolves the launcher activity from the
 * package manager's launch intent rather than naming a class, builds it with that intent, and
 * checks two things. The drawer list and the pager both show the nine section titles in the same
 * order, and the launch starts SplashActivity.
 */
package com.calrinex.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.calrinex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order matters: index i must be both the drawer's row i and the pager's page title i.
     */
    static final String[] SECTIONS = {"PRESENTATION", "SPEAKERS AND PARTICIPANTS", "PARTNERS AND EXHIBITORS", "SCHEDULE",
            "GUEST SYMPOSIUM", "LIVE SURGERIES", "SATELLITE ACTIVITIES", "LOCATIONS", "GENERAL INFO"};

    @SuppressWarnings("unchecked")
    @Test
    public void launcherIntentOpensMainScreenWithSectionsAndStartsSplash() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName returns an unchecked Class, hence the @SuppressWarnings on the test
        // method.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());

        // setup() takes the activity through create, start, resume and visible, so the layout and
        // both adapters exist.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ListView drawer = activity.findViewById(R.id.list);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(SECTIONS.length, drawer.getAdapter().getCount());
        assertEquals(SECTIONS.length, pager.getAdapter().getCount());
        for (int i = 0; i < SECTIONS.length; i++) {
            assertEquals(SECTIONS[i], drawer.getAdapter().getItem(i));
            assertEquals(SECTIONS[i], pager.getAdapter().getPageTitle(i));
        }
        // The splash is recorded as a started intent by the activity itself, without any user
        // action.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
