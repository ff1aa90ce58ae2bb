/*
 * Hosts the app's sections in a swipeable pager and in a side drawer that lists the same sections.
 * initSections builds the ordered Section list once. SectionsPagerAdapter creates each page's
 * fragment from that list, and SectionsAdapter draws the drawer rows from it, adding one
 * online-registration row after the last section when a registration URL is set. On a fresh start
 * it checks Play services, sends a stored or newly obtained GCM registration id, and launches a
 * splash screen through refresh. lastRefresh survives recreation, and onStart launches the splash
 * again once that time is older than REFRESH_INTERVAL.
 */
package com.calrinex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.calrinex.R;
import com.calrinex.api.GcmClient;
import com.calrinex.content.FacoContract;
import com.calrinex.content.Syncer;
import com.calrinex.util.TypefaceSpans;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import egle.android.util.ResultAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements EventsFragment.Delegate {
    /**
     * Milliseconds between splash refreshes: 1000 * 60 * 15 = 900000, which is fifteen minutes.
     */
    public static final  long   REFRESH_INTERVAL                     = 1000 * 60 * 15;
    /**
     * Bundle key under which lastRefresh is saved and restored across recreation.
     */
    private static final String LAST_REFRESH                         = "lastRefresh";
    /**
     * Preference keys stored in the preferences file named after this class's simple name; the id
     * and the app version it was stored with are kept together.
     */
    private static final String PREFERENCE_GCM_APP_VERSION_REGISTRATION_ID = "gcmAppVersionRegistrationId";
    private static final String PREFERENCE_GCM_REGISTRATION_ID       = "gcmRegistrationId";
    /**
     * Request code given to the Play services error dialog.
     */
    private static final int    PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Time of the last splash launch in ms. It stays 0 until refresh runs or a saved value is
     * restored.
     */
    private long                lastRefresh                          = 0;
    private SectionsAdapter     sectionsAdapter;
    /**
     * Index in this list is both the pager position and the drawer row position for each section.
     */
    private List<Section>       sections;
    private ViewPager           viewPager;
    private DrawerLayout        drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private TypefaceSpan fontAwesomeTypefaceSpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The list must exist before the adapters are set below, because both adapters read
        // sections for their counts and items.
        initSections();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.app_name_uppercase);
        actionBar.setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.drawer);
        // The two strings are the drawer-open and drawer-closed descriptions given to the toggle.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.show_sections, R.string.hide_sections) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // The title is reset only on close; opening the drawer leaves it unchanged.
                getSupportActionBar().setTitle(R.string.app_name_uppercase);
                invalidateOptionsMenu();
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        // One span is built here and applied to every glyph icon in SectionsAdapter.getView.
        fontAwesomeTypefaceSpan = TypefaceSpans.getFromAssetsFont(this, "fonts/fa-solid-900.ttf");

        // Without this listener the toggle would not receive drawer open and close events, so its
        // callbacks above would not run.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        View header1View = findViewById(R.id.header1);
        // Either header view may be absent from the layout in use, so a click handler is attached
        // only when it is found.
        if (header1View != null)
            header1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHeaderClicked(1);
                }
            });

        View header2View = findViewById(R.id.header2);
        if (header2View != null)
            header2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHeaderClicked(2);
                }
            });

        sectionsAdapter = new SectionsAdapter();
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(sectionsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions inside sections switch the pager. The only higher position is the
                // registration row, which SectionsAdapter adds only when the registration URL is
                // non-empty; that row opens the URL with a view intent.
                if (position < sections.size()) viewPager.setCurrentItem(position);
                else {
                    String uri = Syncer.getOnlineRegistrationUrl(MainActivity.this);
                    if (TextUtils.isEmpty(uri)) return;

                    Uri uriObj = Uri.parse(uri);
                    if (uriObj == null) return;

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uriObj));
                    } catch (Exception e) {
                    }
                }

                // The drawer closes after either path. An empty or unparsable registration URL
                // returns early and leaves the drawer open.
                drawerLayout.closeDrawers();
            }
        });

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        PagerTabStrip pts = findViewById(R.id.tabs);
        pts.setTextColor(getResources().getColor(android.R.color.white));
        pts.setTabIndicatorColorResource(R.color.primary_dark);

        // Only the strip's TextView children present at this moment are made bold.
        int childCount = pts.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View  next   = pts.getChildAt(i);
            if (next instanceof TextView)
                ((TextView) next).setTypeface(Typeface.DEFAULT_BOLD);
        }

        // On a fresh start this sends the GCM id and refreshes. After recreation it only restores
        // lastRefresh, so neither step repeats.
        if (savedInstanceState == null) {
            if (checkGooglePlayServices()) {
                // Initialize GCM
                GoogleCloudMessaging.getInstance(this);
                String registrationId = getGcmRegistrationId();
                // An empty id means none was stored, or it was stored by a different app version.
                // That case registers in the background; otherwise the stored id is sent again
                // with a listener that ignores the result.
                if (registrationId.isEmpty())
                    registerGcmInBackground();
                else
                    GcmClient.execute(registrationId, this, new ResultAsyncTask.OnResultListener<Boolean>() {
                        @Override
                        public void onResult(ResultAsyncTask<Boolean> task, Boolean result) {
                        }
                    });
            }
            // refresh runs whether or not Play services were available.
            refresh();
        } else
            lastRefresh = savedInstanceState.getLong(LAST_REFRESH, 0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        actionBarDrawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Example: lastRefresh 0 gives a difference far above 900000, so refresh runs. Right after
        // onCreate has refreshed, the difference is near 0 and nothing runs.
        if (System.currentTimeMillis() - lastRefresh > REFRESH_INTERVAL)
            refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check repeats on every resume, so a recoverable error shows its dialog again and an
        // unrecoverable one finishes the activity.
        checkGooglePlayServices();
        // Rebuilds the drawer rows so the registration row appears or disappears according to the
        // current registration URL.
        sectionsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE_EVENTS is handled here. Every other request code goes to the superclass.
        if (requestCode != EventDaysFragment.REQUEST_CODE_EVENTS) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode == EventsActivity.RESULT_CODE_LOAD_SECTION) {
            Uri eventUri = data.getData();
            if (eventUri != null && "calrinex".equals(eventUri.getScheme())) {
                try {
                    // Assume this is the index
                    int index = Integer.parseInt(eventUri.getHost());
                    loadSection(index);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/up item to open or close the drawer; other items go to the
        // superclass.
        if (actionBarDrawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving lastRefresh lets a recreated activity skip the splash until the interval has
        // passed.
        outState.putLong(LAST_REFRESH, lastRefresh);
    }

    /**
     * Returns true only for SUCCESS. A user-recoverable error shows the resolution dialog, any
     * other error finishes the activity, and both return false.
     */
    private boolean checkGooglePlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void loadSection(int index) {
        // An index at or past the pager count is ignored. The pager count excludes the drawer's
        // registration row.
        if (index < viewPager.getAdapter().getCount())
            viewPager.setCurrentItem(index, true);
    }

    /**
     * Returns early once built, so repeated calls keep the same list. Section order is
     * presentation, speakers, partners, schedule, optional guest symposium, live surgeries,
     * satellite activities, locations and info, giving eight or nine entries.
     */
    void initSections() {
        if (sections != null)
            return;

        sections = new ArrayList<Section>();
        sections.add(new Section() {
            @Override
            public Fragment create() {
                return new PresentationFragment();
            }

            @Override
            public String getTitle() {
                return getString(R.string.presentation).toUpperCase(Locale.getDefault());
            }

            // The returned character is drawn with the icon font span in the drawer whenever
            // getIcon returns null, as it does here.
            @Override
            public String getFaicon() {
                return "\uf015";
            }

            @Override
            public Drawable getIcon() {
                return null;
            }
        });
        sections.add(new Section() {
            @Override
            public Fragment create() {
                return new SpeakersFragment();
            }

            @Override
            public String getTitle() {
                return getString(R.string.speakers_and_participants).toUpperCase(Locale.getDefault());
            }

            @Override
            public String getFaicon() {
                return "\uf508";
            }

            @Override
            public Drawable getIcon() {
                return null;
            }
        });
        sections.add(new Section() {
            @Override
            public Fragment create() {
                return new PartnersFragment();
            }

            @Override
            public String getTitle() {
                return getString(R.string.partners_and_exhibitors).toUpperCase(Locale.getDefault());
            }

            @Override
            public String getFaicon() {
                return "\uf0c0";
            }

            @Override
            public Drawable getIcon() {
                return null;
            }
        });
        sections.add(new Section() {
            @Override
            public Fragment create() {
                // The schedule title is chosen from Syncer.isPreSchedule when the fragment is
                // created, and getTitle below checks it again each time it is called.
                return EventDaysFragment.create(
                    !Syncer.isPreSchedule(MainActivity.this) ? getString(R.string.schedule).toUpperCase(Locale.getDefault()) : getString(R.string.pre_schedule).toUpperCase(Locale.getDefault()),
                    FacoContract.ScheduleEvents.getUri(MainActivity.this));
            }

            @Override
            public Drawable getIcon() {
                // A non-null drawable makes the drawer show this image instead of the glyph from
                // getFaicon.
                return getResources().getDrawable(R.drawable.ic_faco_color);
            }

            @Override
            public String getTitle() {
                return !Syncer.isPreSchedule(MainActivity.this) ? getString(R.string.schedule).toUpperCase(Locale.getDefault()) : getString(R.string.pre_schedule).toUpperCase(Locale.getDefault());
            }

            @Override
            public String getFaicon() {
                return "\uf073";
            }
        });
        // When this boolean resource is true, the guest symposium section is inserted before live
        // surgeries, so every later section's index rises by one.
        if (getResources().getBoolean(R.bool.has_guest_symposium))
            sections.add(new Section() {
                @Override
                public Fragment create() {
                    return new GuestSymposiumFragment();
                }

                @Override
                public Drawable getIcon() {
                    return getResources().getDrawable(R.drawable.guest_symposium);
                }

                @Override
                public String getTitle() {
                    return getString(R.string.guest_symposium).toUpperCase(Locale.getDefault());
                }

                @Override
                public String getFaicon() {
                    return "\uf073";
                }
            });
        sections.add(new Section() {
            @Override
            public Fragment create() {
                return EventsFragment.create(FacoContract.LiveSurgeries.getUri(MainActivity.this),
                                             0,
                                             getString(R.string.view_surgery));
            }

            @Override
            public String getTitle() {
                return getString(R.string.live_surgeries).toUpperCase(Locale.getDefault());
            }

            @Override
            public String getFaicon() {
                return "\uf03d";
            }

            @Override
            public Drawable getIcon() {
                return null;
            }
        });
        sections.add(new Section() {
            @Override
            public Fragment create() {
                // The satellites text and link are read from Syncer each time the fragment is
                // created.
                String satellitesText = Syncer.getSatellitesQuadrantText(MainActivity.this);
                String satellitesLink = Syncer.getSatellitesQuadrantLink(MainActivity.this);

                return EventDaysFragment.create(getString(R.string.satellite_activities).toUpperCase(Locale.getDefault()),
                                                FacoContract.SatelliteActivities.getUri(MainActivity.this),
                                                satellitesText,
                                                satellitesLink);
            }

            @Override
            public String getTitle() {
                return getString(R.string.satellite_activities).toUpperCase(Locale.getDefault());
            }

            @Override
            public String getFaicon() {
                return "\uf519";
            }

            @Override
            public Drawable getIcon() {
                return null;
            }
        });
        sections.add(new Section() {
            @Override
            public Fragment create() {
                return new LocationsFragment();
            }

            @Override
            public String getTitle() {
                return getString(R.string.locations).toUpperCase(Locale.getDefault());
            }

            @Override
            public String getFaicon() {
                return "\uf276";
            }

            @Override
            public Drawable getIcon() {
                return null;
            }
        });
        sections.add(new Section() {
            @Override
            public Fragment create() {
                return new InfoFragment();
            }

            @Override
            public String getTitle() {
                return getString(R.string.general_info).toUpperCase(Locale.getDefault());
            }

            @Override
            public String getFaicon() {
                return "\uf2f6";
            }

            @Override
            public Drawable getIcon() {
                return null;
            }
        });
    }

    /**
     * Reads versionCode for this app's own package. A NameNotFoundException is turned into an
     * unchecked RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            throw new RuntimeException("Could not get package name: " + ex);
        }
    }

    /**
     * Returns "" when no id is stored, or when the stored app version differs from the current
     * one. A missing version reads as Integer.MIN_VALUE.
     */
    private String getGcmRegistrationId() {
        final SharedPreferences prefs = getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PREFERENCE_GCM_REGISTRATION_ID, "");
        if (registrationId.isEmpty())
            return "";

        // A registration ID stored by a different app version is not used.
        int registeredVersion = prefs.getInt(PREFERENCE_GCM_APP_VERSION_REGISTRATION_ID, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(this);
        if (registeredVersion != currentVersion)
            return "";

        return registrationId;
    }

    /**
     * Gets a registration id off the main thread, stores it with the app version under the
     * preferences that getGcmRegistrationId reads, and sends it as onCreate sends a stored one.
     */
    private void registerGcmInBackground() {
        final Context context = getApplicationContext();
        final SharedPreferences prefs = getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // register makes a blocking network request, so it runs in doInBackground and
                    // not on the main thread.
                    String registrationId = GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
                    prefs.edit().putString(PREFERENCE_GCM_REGISTRATION_ID, registrationId)
                            .putInt(PREFERENCE_GCM_APP_VERSION_REGISTRATION_ID, getAppVersion(context)).commit();
                    return registrationId;
                } catch (IOException e) {
                    // On IOException nothing is stored or sent, so the next fresh onCreate finds
                    // an empty id and tries again.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String registrationId) {
                // Only a successful registration is sent, with no result listener.
                if (registrationId != null)
                    GcmClient.execute(registrationId, context, null);
            }
        }.execute();
    }

    /**
     * Header 1 and header 2 map to their own Syncer URLs, and any other number returns. An empty
     * URL or a null parse result also returns without opening anything.
     */
    private void onHeaderClicked(int header) {
        String uri;

        switch (header) {
            case 1:
                uri = Syncer.getHeader1Url(this);
                break;

            case 2:
                uri = Syncer.getHeader2Url(this);
                break;

            default:
                return;
        }

        if (TextUtils.isEmpty(uri))
            return;

        Uri uriObj = Uri.parse(uri);
        if (uriObj == null)
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uriObj);

        try {
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    private void refresh() {
        // The time is recorded before the splash starts, so onStart measures the interval from
        // this call.
        lastRefresh = System.currentTimeMillis();
        // When use_splash_ads is true SplashAdsActivity is launched, otherwise SplashActivity.
        startActivity(!getResources().getBoolean(R.bool.use_splash_ads) ? new Intent(MainActivity.this, SplashActivity.class) : new Intent(MainActivity.this, SplashAdsActivity.class));
    }

    //region Sections

    private interface Section {
        /**
         * The title is used both as the pager page title and as the drawer row text.
         */
        String getTitle();

        /**
         * A non-null drawable takes priority over getFaicon when the drawer row is drawn.
         */
        Drawable getIcon();

        String getFaicon();

        /**
         * Called by the pager adapter whenever it needs a page fragment, and returns a new
         * fragment on each call.
         */
        Fragment create();
    }

    /**
     * Views of one drawer row, found once at inflation and then kept in the row's tag for reuse.
     */
    private static class Holder {
        ImageView iconImageView;
        TextView iconTextView;
        TextView titleTextView;
    }

    private class SectionsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Example: nine sections and a non-empty registration URL give ten rows, with position
            // 9 as the registration row.
            int count = sections.size();
            if (!TextUtils.isEmpty(Syncer.getOnlineRegistrationUrl(MainActivity.this)))
                ++count;

            return count;
        }

        @Override
        public Object getItem(int position) {
            return getTitle(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled row reuses its stored Holder; a new row is inflated and its Holder is
            // attached as the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_section, null);
                holder = new Holder();
                holder.iconImageView = convertView.findViewById(R.id.icon);
                holder.iconTextView = convertView.findViewById(R.id.text_icon);
                holder.titleTextView = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else
                holder = (Holder) convertView.getTag();

            String faicon;
            Drawable icon = null;
            // The registration row has no Section, so it uses a fixed glyph and no drawable.
            if (position < sections.size()) {
                faicon = sections.get(position).getFaicon();
                icon = sections.get(position).getIcon();
            } else
                faicon = "\uf234";

            // With no drawable, the image is hidden and the glyph is shown as text with the icon
            // font span over its whole length.
            if (icon == null) {
                holder.iconImageView.setVisibility(View.GONE);
                holder.iconTextView.setVisibility(View.VISIBLE);
                SpannableString faiconss = new SpannableString(faicon);
                faiconss.setSpan(fontAwesomeTypefaceSpan, 0, faiconss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.iconTextView.setText(faiconss);
            } else {
                holder.iconImageView.setVisibility(View.VISIBLE);
                holder.iconTextView.setVisibility(View.GONE);
                holder.iconImageView.setImageDrawable(icon);
            }

            holder.titleTextView.setText(getTitle(position));

            return convertView;
        }

        private String getTitle(int position) {
            // Positions past the section list get the registration title, upper-cased with
            // toUpperCase() and no locale argument.
            return position < sections.size() ? sections.get(position).getTitle() : getResources().getString(R.string.online_registration).toUpperCase();
        }
    }

    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a new fragment from its Section.
            return MainActivity.this.sections.get(position).create();
        }

        @Override
        public int getCount() {
            // The pager counts only the sections, so the registration row appears only in the
            // drawer.
            return MainActivity.this.sections.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sections.get(position).getTitle();
        }
    }

    //endregion
}
