/*
 * Makes the in-process AuthenticateService reachable through the app's ordinary bindService for
 * COMPONENT and returns its interface, so a test can set the administrator policy before the code
 * under test connects. bind must run before any service or activity under test binds, because the
 * binder is looked up at bindService time. The remaining helpers work on the Robolectric main
 * looper: idle and idleFor run posted work, click presses a dialog button and then idles, and
 * texts and text search a view tree for visible text.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.dradania.ht.activeauthenticate.AuthenticateService;
import jp.dradania.ht.activeauthenticate.IAuthenticateService;

/**
 * Does what Android does when another app's service is bound: starts the authentication app's
 * stand-in (stubs/) and hands its binder to every bindService for its ComponentName. Also holds
 * the tests' small helpers for the main looper and dialogs.
 */
public class AuthenticateStandIn {
    /**
     * The package and class a bindService intent must name to get the binder. Tests also pass it
     * to declareComponentUnbindable to act as if the authentication app were absent.
     */
    static final ComponentName COMPONENT = new ComponentName("jp.dradania.ht.activeauthenticate", "jp.dradania.ht.activeauthenticate.AuthenticateService");

    /** Binds the stand-in and returns it, for a test to arrange the policy as the other app would. */
    public static IAuthenticateService bind() {
        // The accepted password lives in a static field, which outlives one test.
        new ActiveAdministratorSetting().setCurrentAdministratorPassword("");
        // Each call builds a new service instance with freshly initialised fields, so no policy
        // carries over from an earlier test. The blank Intent is enough because onBind returns the
        // same binder whatever it is given.
        IBinder binder = Robolectric.setupService(AuthenticateService.class).onBind(new Intent());
        // From here on, every bindService for COMPONENT connects to this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(COMPONENT, binder);
        // For a binder in the same process, asInterface returns the Stub itself, so the test's
        // calls run directly and synchronously.
        return IAuthenticateService.Stub.asInterface(binder);
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving the clock, so posted work
        // such as service connections or dialog changes finishes before an assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the looper clock forward by millis and runs each delayed task that falls due on
        // the way. Tests use this to land just before or just on a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static AlertDialog dialog() {
        // Returns the most recently shown AlertDialog, or null if none has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The click's posted work, such as dismissing the dialog or showing the next one,
        // completes before the caller inspects the result.
        idle();
    }

    /** Every text shown in the view tree, with its view, in order. */
    static List<TextView> texts(View view) {
        List<TextView> found = new ArrayList<>();
        // Buttons and EditTexts are TextViews too, so they are collected. Only each TextView's own
        // visibility is checked, not that of its parents.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            // Depth-first and parent before children, so the list follows layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    static TextView text(View view, String containing) {
        for (TextView text : texts(view)) {
            // Returns the first view in layout order whose text contains the substring, or null.
            if (text.getText().toString().contains(containing)) return text;
        }
        return null;
    }
}
