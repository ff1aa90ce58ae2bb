/*
 * Keeps the app's event content in step with the server. sync first fetches the remote Version
 * and, only when its version string differs from the one saved in the Syncer preferences,
 * downloads seven datasets one after another plus an optional guest symposium page. insert then
 * stores the Info and bulk-inserts the arrays in a fixed chain. The remote version and its header,
 * registration and satellite fields are saved only after that chain finishes, and the static
 * getters read those saved values back, so they reflect the last completed sync. Results reach the
 * caller through the Completion callback.
 */
package com.calrinex.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calrinex.R;
import com.calrinex.api.EventsClient;
import com.calrinex.api.GuestSymposiumClient;
import com.calrinex.api.InfoClient;
import com.calrinex.api.LocationsClient;
import com.calrinex.api.PartnersClient;
import com.calrinex.api.SpeakersClient;
import com.calrinex.api.VersionClient;

import egle.android.util.ResultAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

public final class Syncer {

    /**
     * Name of the SharedPreferences file holding every key below; sync is the only writer here and
     * the static getters only read.
     */
    private static final String PREFERENCES = "Syncer";

    /**
     * Stays null until the first complete sync, so a fresh install never matches the remote
     * version and downloads everything.
     */
    private static final String PREFERENCE_VERSION = "version";
    private static final String PREFERENCE_PRE_SCHEDULE = "preSchedule";
    private static final String PREFERENCE_ONLINE_REGISTRATION_URL = "onlineRegistrationUrl";
    private static final String PREFERENCE_HEADER1_URL = "header1Url";
    private static final String PREFERENCE_HEADER2_URL = "header2Url";
    private static final String PREFERENCE_SATELLITES_QUADRANT_LINK = "satellitesQuadrantLink";
    private static final String PREFERENCE_SATELLITES_QUADRANT_TEXT = "satellitesQuadrantText";

    /**
     * Returns null before any sync has completed.
     */
    public static String getLocalVersion(Context context) {
        // Each getter opens the same private preferences file by name; Android hands back a shared
        // instance per name, so repeated calls are cheap.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_VERSION, null);
    }

    /**
     * Points into the app's files directory where writeGuestSymposiumFile writes; if no non-empty
     * page has ever been received, the returned File may not exist.
     */
    public static File getGuestSymposiumFile(Context context) {
        return new File(context.getFilesDir(), "guest_symposium.html");
    }

    /**
     * Defaults to false before the first completed sync.
     */
    public static boolean isPreSchedule(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_PRE_SCHEDULE, false);
    }

    /**
     * This and the following URL and text getters return null until a sync completes, and
     * afterwards return whatever the remote Version held, which may itself be null.
     */
    public static String getHeader1Url(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_HEADER1_URL, null);
    }

    public static String getHeader2Url(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_HEADER2_URL, null);
    }

    public static String getOnlineRegistrationUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_ONLINE_REGISTRATION_URL, null);
    }

    public static String getSatellitesQuadrantLink(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_SATELLITES_QUADRANT_LINK, null);
    }

    public static String getSatellitesQuadrantText(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_SATELLITES_QUADRANT_TEXT, null);
    }

    /**
     * Runs a chain of asynchronous requests, each started from the previous one's listener, and
     * makes exactly one Completion call when completion is non-null. A failed version request or a
     * missing version gives (false, local version). An equal version gives (true, local version)
     * with no further requests. Any required dataset arriving null gives (false, local version)
     * with nothing inserted. Otherwise the data is inserted and (true, remote version) is
     * reported. Stored "7" against remote "7" ends after one request; stored null against remote
     * "8" downloads everything.
     */
    public static void sync(final Context context, final Completion completion) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Read before any request so every failure path can report the version the device still
        // holds.
        final String localVersion = preferences.getString(PREFERENCE_VERSION, null);

        context.getResources().getBoolean(R.bool.use_splash_ads);

        // VersionClient runs asynchronously, so sync returns at once and everything below happens
        // inside listeners.
        VersionClient.execute(context, new ResultAsyncTask.OnResultListener<Version>() {
            @Override
            public void onResult(ResultAsyncTask<Version> task, final Version remoteVersion) {
                // A response without a version string counts as a failure, so stored data and
                // preferences are left as they are.
                if (remoteVersion == null || remoteVersion.getVersion() == null) {
                    if (completion != null) {
                        completion.onCompleted(false, localVersion);
                    }
                } else if (localVersion != null && localVersion.equals(remoteVersion.getVersion())) {
                    if (completion != null) {
                        completion.onCompleted(true, localVersion);
                    }
                } else {
                    // Datasets are fetched strictly in sequence and held in final variables
                    // captured by the nested listeners. Nothing is inserted until the schedule,
                    // live surgery, satellite activity, location, partner, speaker and Info
                    // results have all arrived non-null.
                    EventsClient.execute(EventsClient.Type.SCHEDULE, context, new ResultAsyncTask.OnResultListener<Event[]>() {
                        @Override
                        public void onResult(ResultAsyncTask<Event[]> task, final Event[] scheduleEvents) {
                            if (scheduleEvents == null) {
                                if (completion != null) {
                                    completion.onCompleted(false, localVersion);
                                }
                            } else {
                                EventsClient.execute(EventsClient.Type.LIVE_SURGERIES, context, new ResultAsyncTask.OnResultListener<Event[]>() {
                                    @Override
                                    public void onResult(ResultAsyncTask<Event[]> task, final Event[] liveSurgeries) {
                                        if (liveSurgeries == null) {
                                            if (completion != null) {
                                                completion.onCompleted(false, localVersion);
                                            }
                                        } else {
                                            EventsClient.execute(EventsClient.Type.SATELLITE_ACTIVITIES, context, new ResultAsyncTask.OnResultListener<Event[]>() {
                                                @Override
                                                public void onResult(ResultAsyncTask<Event[]> task, final Event[] satelliteActivities) {
                                                    if (satelliteActivities == null) {
                                                        if (completion != null) {
                                                            completion.onCompleted(false, localVersion);
                                                        }
                                                    } else {
                                                        LocationsClient.execute(context, new ResultAsyncTask.OnResultListener<Location[]>() {
                                                            @Override
                                                            public void onResult(ResultAsyncTask<Location[]> task, final Location[] locations) {
                                                                if (locations == null) {
                                                                    if (completion != null) {
                                                                        completion.onCompleted(false, localVersion);
                                                                    }
                                                                } else {
                                                                    PartnersClient.execute(context, new ResultAsyncTask.OnResultListener<Partner[]>() {
                                                                        @Override
                                                                        public void onResult(ResultAsyncTask<Partner[]> task, final Partner[] partners) {
                                                                            if (partners == null) {
                                                                                if (completion != null) {
                                                                                    completion.onCompleted(false, localVersion);
                                                                                }
                                                                            } else {
                                                                                SpeakersClient.execute(context, new ResultAsyncTask.OnResultListener<Speaker[]>() {
                                                                                    @Override
                                                                                    public void onResult(ResultAsyncTask<Speaker[]> task, final Speaker[] speakers) {
                                                                                        if (speakers == null) {
                                                                                            if (completion != null) {
                                                                                                completion.onCompleted(false, localVersion);
                                                                                            }
                                                                                        } else {
                                                                                            InfoClient.execute(context, new ResultAsyncTask.OnResultListener<Info>() {
                                                                                                @Override
                                                                                                public void onResult(ResultAsyncTask<Info> task, final Info info) {
                                                                                                    if (info == null) {
                                                                                                        if (completion != null) {
                                                                                                            completion.onCompleted(false, localVersion);
                                                                                                        }
                                                                                                    } else {
                                                                                                        // The guest symposium page is the only optional
                                                                                                        // download: its result is never treated as a
                                                                                                        // failure, and the insert step runs either way.
                                                                                                        GuestSymposiumClient.execute(context, new ResultAsyncTask.OnResultListener<String>() {
                                                                                                            @Override
                                                                                                            public void onResult(ResultAsyncTask<String> task, final String guestSymposium) {
                                                                                                                // A null or empty page keeps any file written by an
                                                                                                                // earlier sync instead of overwriting it; the
                                                                                                                // boolean from the write is not checked.
                                                                                                                if (!TextUtils.isEmpty(guestSymposium)) {
                                                                                                                    writeGuestSymposiumFile(context, guestSymposium);
                                                                                                                }
                                                                                                                // The inner Completion receives the insert result
                                                                                                                // and turns it into the caller's result,
                                                                                                                // substituting the remote version.
                                                                                                                insert(context, scheduleEvents, liveSurgeries, satelliteActivities, locations, partners, speakers, info, new Completion() {
                                                                                                                    @Override
                                                                                                                    public void onCompleted(boolean success, String version) {
                                                                                                                        // A successful insert records the version even without a completion to tell.
                                                                                                                        if (completion != null || success) {
                                                                                                                            if (success) {
                                                                                                                                // Saved only after every bulk insert has called
                                                                                                                                // back, so a sync cut short leaves the old version
                                                                                                                                // stored and the next sync downloads again.
                                                                                                                                SharedPreferences.Editor editor = preferences.edit();
                                                                                                                                // Every field of the remote Version is copied; a
                                                                                                                                // null string here removes the stored value, so the
                                                                                                                                // matching getter returns null again.
                                                                                                                                editor.putString(PREFERENCE_VERSION, remoteVersion.getVersion());
                                                                                                                                editor.putBoolean(PREFERENCE_PRE_SCHEDULE, remoteVersion.isPreSchedule());
                                                                                                                                editor.putString(PREFERENCE_ONLINE_REGISTRATION_URL, remoteVersion.getOnlineRegistrationUrl());
                                                                                                                                editor.putString(PREFERENCE_HEADER1_URL, remoteVersion.getHeader1Url());
                                                                                                                                editor.putString(PREFERENCE_HEADER2_URL, remoteVersion.getHeader2Url());
                                                                                                                                editor.putString(PREFERENCE_SATELLITES_QUADRANT_LINK, remoteVersion.getSatellitesQuadrantLink());
                                                                                                                                editor.putString(PREFERENCE_SATELLITES_QUADRANT_TEXT, remoteVersion.getSatellitesQuadrantText());
                                                                                                                                // commit writes synchronously, so the getters
                                                                                                                                // already see the new values when completion is
                                                                                                                                // called.
                                                                                                                                editor.commit();
                                                                                                                                if (completion != null) {
                                                                                                                                    // Reports the remote version just saved, which
                                                                                                                                    // getLocalVersion now also returns.
                                                                                                                                    completion.onCompleted(true, remoteVersion.getVersion());
                                                                                                                                }
                                                                                                                            } else {
                                                                                                                                completion.onCompleted(false, null);
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                });
                                                                                                            }
                                                                                                        });
                                                                                                    }
                                                                                                }
                                                                                            });
                                                                                        }
                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Persists info, then runs six bulk inserters one at a time, each started from the previous
     * one's listener, in this order: schedule events, live surgeries, satellite activities,
     * locations, partners, speakers. The Integer each inserter reports is ignored. Once the
     * speaker inserter calls back, completion gets (true, null) whatever the counts were, and the
     * caller supplies the version itself.
     */
    private static void insert(final Context context, final Event[] scheduleEvents, final Event[] liveSurgeries, final Event[] satelliteActivities, final Location[] locations, final Partner[] partners, final Speaker[] speakers, final Info info, final Completion completion) {
        // Info goes to its file before any rows are inserted, and the boolean from store is not
        // checked.
        info.store(context);
        EventsBulkInserter.execute(EventsBulkInserter.Type.SCHEDULE_EVENT, scheduleEvents, context, new ResultAsyncTask.OnResultListener<Integer>() {
            @Override
            public void onResult(ResultAsyncTask<Integer> task, Integer integer) {
                // Each inserter starts only after the previous one has called back, so the tables
                // are filled in a fixed order and never concurrently.
                EventsBulkInserter.execute(EventsBulkInserter.Type.LIVE_SURGERY, liveSurgeries, context, new ResultAsyncTask.OnResultListener<Integer>() {
                    @Override
                    public void onResult(ResultAsyncTask<Integer> task, Integer integer) {
                        EventsBulkInserter.execute(EventsBulkInserter.Type.SATELLITE_ACTIVITY, satelliteActivities, context, new ResultAsyncTask.OnResultListener<Integer>() {
                            @Override
                            public void onResult(ResultAsyncTask<Integer> task, Integer integer) {
                                LocationsBulkInserter.execute(locations, context, new ResultAsyncTask.OnResultListener<Integer>() {
                                    @Override
                                    public void onResult(ResultAsyncTask<Integer> task, Integer integer) {
                                        PartnersBulkInserter.execute(partners, context, new ResultAsyncTask.OnResultListener<Integer>() {
                                            @Override
                                            public void onResult(ResultAsyncTask<Integer> task, Integer integer) {
                                                SpeakersBulkInserter.execute(speakers, context, new ResultAsyncTask.OnResultListener<Integer>() {
                                                    @Override
                                                    public void onResult(ResultAsyncTask<Integer> task, Integer integer) {
                                                        // Passes a null version; the wrapper in sync
                                                        // replaces it with the remote version.
                                                        if (completion != null) {
                                                            completion.onCompleted(true, null);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Creates the file when it is missing, checks that it is writable, and replaces its whole
     * contents, since a FileOutputStream opened this way truncates. Returns false when the file
     * cannot be created or written or when any exception occurs. Returns true once the bytes are
     * written and the stream has been closed.
     */
    private static boolean writeGuestSymposiumFile(Context context, String guestSymposium) {
        File guestSymposiumFile = getGuestSymposiumFile(context);
        try {
            // exists() short-circuits, so createNewFile is tried only when the file is missing.
            if (guestSymposiumFile.exists() || guestSymposiumFile.createNewFile()) {
                if (guestSymposiumFile.canWrite()) {
                    try (FileOutputStream outputStream = new FileOutputStream(guestSymposiumFile)) {
                        // getBytes encodes with the platform default charset.
                        outputStream.write(guestSymposium.getBytes());
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Callback for sync and insert results. success is false when a required request failed and
     * nothing was inserted. version is the content version now held, or null when none is known;
     * insert itself always passes null.
     */
    public interface Completion {
        void onCompleted(boolean success, String version);
    }
}
