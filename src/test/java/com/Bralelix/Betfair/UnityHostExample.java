// The start, not a test: does Unity's part under Robolectric, as a game calls the plug-in through JNI.
package com.Bralelix.Betfair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.play.core.install.model.AppUpdateType;
import com.ralronia.googleimmediateinappupdaterlibrary.GooglePlayUpdaterClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Runs under RobolectricTestRunner for a working Android environment; run() prints instead of
 * asserting, and GooglePlayUpdaterClassTest reuses both static helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /** A plain Activity showing and focusing the Unity player's SurfaceView. */
    public static Activity startUnityActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView unitySurfaceView = new SurfaceView(activity);
        unitySurfaceView.setId(R.id.unitySurfaceView);
        activity.setContentView(unitySurfaceView);
        // Robolectric focuses no view by itself; afterwards getCurrentFocus() returns the
        // SurfaceView.
        shadowOf(activity).setCurrentFocus(unitySurfaceView);
        return activity;
    }

    /** The updater as JNI reaches it, through its private getInstance(). */
    public static GooglePlayUpdaterClass getUpdater() throws Exception {
        // getMethod would miss this private method, and invoke would throw IllegalAccessException
        // without setAccessible(true); the null target works because getInstance is static.
        Method getInstance = GooglePlayUpdaterClass.class.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        return (GooglePlayUpdaterClass) getInstance.invoke(null);
    }

    @Test
    public void run() throws Exception {
        Activity activity = startUnityActivity();
        // Prints Robolectric's captured Log calls to standard output, so the updater's logcat
        // messages appear among the lines below.
        ShadowLog.stream = System.out;
        GooglePlayUpdaterClass updater = getUpdater();

        updater.enableLogCatMessages(true);
        updater.getImmediateUpdate(activity);
        System.out.println("Update found: " + updater.getUpdateFoundStatus());
        printUpdateScreen(activity);
        // printUpdateScreen removes each screen it reads, so this print shows only what OnResume
        // started.
        updater.OnResume(activity);
        printUpdateScreen(activity);

        updater.getFlexibleUpdate(activity);
        printUpdateScreen(activity);
        ArrayList<View> restart = printPrompt(activity);
        if (!restart.isEmpty()) {
            System.out.println("Clicking RESTART");
            // Runs the listener set on the action and then, in the Snackbar stub, removes the bar
            // from the window.
            restart.get(0).performClick();
            updater.OnResume(activity);
            printPrompt(activity);
        }
    }

    private static ArrayList<View> printPrompt(Activity activity) {
        ArrayList<View> restart = new ArrayList<>();
        // Searches the whole decor view because the Snackbar stub adds its bar to the root view;
        // matching ignores case and accepts the text within longer labels.
        activity.getWindow().getDecorView().findViewsWithText(restart, "RESTART", View.FIND_VIEWS_WITH_TEXT);
        for (View button : restart) {
            // Relies on the stub's layout, where the message TextView is the bar's first child.
            TextView message = (TextView) ((ViewGroup) button.getParent()).getChildAt(0);
            System.out.println("Prompt on screen: " + message.getText() + " [" + ((TextView) button).getText() + "]");
        }
        if (restart.isEmpty()) {
            System.out.println("No prompt on screen");
        }
        return restart;
    }

    private static void printUpdateScreen(Activity activity) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // A missing updateType extra gives -1, printed as FLEXIBLE like any value other than
        // IMMEDIATE.
        System.out.println(screen == null ? "No update screen started"
                : "Update screen started: type " + (screen.intent.getIntExtra("updateType", -1) == AppUpdateType.IMMEDIATE ? "IMMEDIATE" : "FLEXIBLE")
                + ", request code " + screen.requestCode);
    }
}
