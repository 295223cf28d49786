/*
 * Binds the authentication service first so that the activity's bind connects, takes the activity
 * through a full setup, and flushes the main looper. It then prints the title and every visible
 * TextView under the content root.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): opens the launcher activity under Robolectric, the app's host
 * here, with the authentication stand-in bound, and prints what the administrator screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAdministratorScreen {
    @Test
    public void start() {
        AuthenticateStandIn.bind();
        // setup runs create, start, resume and makes the activity visible.
        ActiveAdministratorSettingActivity activity = Robolectric.buildActivity(ActiveAdministratorSettingActivity.class).setup().get();
        // Lets the posted service connection and any screen updates it causes finish before the
        // screen is read.
        AuthenticateStandIn.idle();
        System.out.println("== " + activity.getTitle());
        for (TextView text : AuthenticateStandIn.texts(activity.findViewById(android.R.id.content))) {
            // One output line per view: simple class name, text, the hint in brackets when set,
            // and "(disabled)" when the view is disabled.
            System.out.println(text.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? " [" + text.getHint() + "]" : "") + (text.isEnabled() ? "" : " (disabled)"));
        }
    }
}
