/*
 * Checks GooglePlayUpdaterClass against the Play Core and Snackbar stubs: each test sets the
 * offered release through play.* system properties, calls the updater as a Unity game would, and
 * reads the results from Robolectric's shadows. Those results are the next started update screen,
 * the debug log and the window's views. Since the stub Task calls listeners at once, each flow
 * finishes inside the updater call.
 */
package com.ralronia.googleimmediateinappupdaterlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.Bralelix.Betfair.UnityHostExample;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayUpdaterClassTest {
    private Activity activity;
    private GooglePlayUpdaterClass updater;

    @Before
    public void setUp() throws Exception {
        // System properties are JVM-wide, so a release set by one test would otherwise still be
        // offered in the next.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("play."));
        activity = UnityHostExample.startUnityActivity();
        updater = UnityHostExample.getUpdater();
        updater.enableLogCatMessages(true);
    }

    /**
     * Only DEBUG entries under the updater's tag; Robolectric clears ShadowLog between tests.
     */
    private List<String> loggedMessages() {
        return ShadowLog.getLogsForTag("PLEEBIE JEEBIES UPDATER").stream()
                .filter(log -> log.type == Log.DEBUG).map(log -> log.msg).collect(Collectors.toList());
    }

    private void assertUpdateScreen(int updateType) {
        // Removes the oldest started screen; with none started the next line throws
        // NullPointerException.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(updateType, screen.intent.getIntExtra("updateType", -1));
        assertEquals(666, screen.requestCode);
    }

    private List<View> onScreen(String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    private AppUpdateInfo updateInfo() {
        AppUpdateInfo[] info = new AppUpdateInfo[1];
        // Works only because the stub Task calls the listener at once; the fresh manager holds
        // none of the updater's state.
        AppUpdateManagerFactory.create(activity).getAppUpdateInfo().addOnSuccessListener(result -> info[0] = result);
        return info[0];
    }

    @Test
    public void immediateUpdateWithNewerReleaseStartsImmediateScreen() {
        // The tests rely on 2 being above the installed version code, so a newer release is on
        // offer.
        System.setProperty("play.versionCode", "2");
        updater.getImmediateUpdate(activity);
        assertTrue(updater.getUpdateFoundStatus());
        assertUpdateScreen(AppUpdateType.IMMEDIATE);
    }

    @Test
    public void immediateUpdateWithNoReleaseLogsAndStartsNothing() {
        updater.getImmediateUpdate(activity);
        assertFalse(updater.getUpdateFoundStatus());
        // Compares the whole list, so any extra debug message fails too.
        assertEquals(List.of("No Update Available 0"), loggedMessages());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void onResumeStartsInterruptedImmediateFlowAgain() {
        System.setProperty("play.versionCode", "2");
        updater.getImmediateUpdate(activity);
        // Discards the first screen so the assertion below can only see one started by OnResume.
        shadowOf(activity).getNextStartedActivityForResult();
        updater.OnResume(activity);
        assertUpdateScreen(AppUpdateType.IMMEDIATE);
    }

    @Test
    public void stalenessAndPriorityComeFromTheReleaseOrAreMinusOne() {
        System.setProperty("play.stalenessDays", "3");
        System.setProperty("play.priority", "4");
        // No versionCode yet, so nothing is on offer and -1 is expected although the stub would
        // report 3 and 4.
        assertEquals(-1, (int) updater.getStalenessDays(updateInfo()));
        assertEquals(-1, updater.getPriority(updateInfo()));
        System.setProperty("play.versionCode", "2");
        assertEquals(3, (int) updater.getStalenessDays(updateInfo()));
        assertEquals(4, updater.getPriority(updateInfo()));
    }

    @Test
    public void disabledLogCatMessagesSilenceTheUpdater() {
        System.setProperty("play.versionCode", "2");
        updater.enableLogCatMessages(false);
        updater.getImmediateUpdate(activity);
        assertTrue(updater.getUpdateFoundStatus());
        assertEquals(List.of(), loggedMessages());
    }

    @Test
    public void flexibleUpdateWithNewerReleaseShowsRestartPromptOnceDownloaded() {
        System.setProperty("play.versionCode", "2");
        // With no focused view the prompt is still expected to appear.
        shadowOf(activity).setCurrentFocus(null);
        updater.getFlexibleUpdate(activity);
        assertUpdateScreen(AppUpdateType.FLEXIBLE);
        // The stub reports DOWNLOADED during getFlexibleUpdate, so the prompt is already shown.
        assertEquals(1, onScreen("An update has just been downloaded.").size());
        assertEquals(1, onScreen("RESTART").size());
    }

    @Test
    public void flexibleUpdateWithNoReleaseLogsAndStartsNothing() {
        updater.getFlexibleUpdate(activity);
        assertEquals(List.of("No Allowed Update Available 0"), loggedMessages());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void onResumeShowsThePromptAgainUntilRestartInstallsTheDownload() {
        System.setProperty("play.versionCode", "2");
        updater.getFlexibleUpdate(activity);
        updater.OnResume(activity);
        // The first bar stays until clicked, so OnResume adds a second beside it.
        assertEquals(2, onScreen("RESTART").size());
        onScreen("RESTART").get(0).performClick();
        updater.OnResume(activity);
        // The click removed its own bar, and OnResume is expected to add none once installed.
        assertEquals(1, onScreen("RESTART").size());
    }
}
