/*
 * Drives ActiveAdministratorSettingActivity under Robolectric against the IAuthenticateService
 * bound before each test. Each test first writes the stored policy through authenticate, then
 * opens the screen with open, acts on its widgets or keys, and runs queued work with idle. Results
 * are read back from authenticate, Settings and shared preferences. dialog gets the dialog being
 * shown and click presses one of its buttons, so the tests follow the login, error, reboot and
 * warning dialogs the screen raises.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import static jp.dradania.vx.util.activemenu.activeadministratorsetting.AuthenticateStandIn.click;
import static jp.dradania.vx.util.activemenu.activeadministratorsetting.AuthenticateStandIn.dialog;
import static jp.dradania.vx.util.activemenu.activeadministratorsetting.AuthenticateStandIn.idle;
import static jp.dradania.vx.util.activemenu.activeadministratorsetting.AuthenticateStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import jp.dradania.ht.activeauthenticate.IAuthenticateService;
import jp.dradania.ht.activeauthenticateuser.UserAccountInfo;

@RunWith(RobolectricTestRunner.class)
public class AdministratorScreenTest {
    /**
     * Component name the screen writes into ENABLED_ACCESSIBILITY_SERVICES when it saves with
     * authentication on. The authentication-off test presets the same string to check that it is
     * removed.
     */
    private static final String SERVICE = "jp.dradania.vx.util.activemenu.activeadministratorsetting/jp.dradania.vx.util.activemenu.activeadministratorsetting.ActiveAdministratorSettingService";
    private IAuthenticateService authenticate;
    private ActivityController<ActiveAdministratorSettingActivity> controller;

    @Before
    public void bindStandIn() {
        // Runs before every test, so authenticate is the service the screen reads on open; tests
        // set policy on it before calling open.
        authenticate = AuthenticateStandIn.bind();
    }

    private ActiveAdministratorSettingActivity open() {
        // setup drives the activity through create, start and resume, and idle then runs posted
        // work, so dialogs raised at start exist before the test looks for them. controller is
        // kept so the USB test can tear the screen down.
        controller = Robolectric.buildActivity(ActiveAdministratorSettingActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void installDataEraseApp() {
        // Registers only a package record under the data-erase app's name. The screen looks for
        // that package to hide the not-installed notice and to enable the failure-limit field, as
        // the first two tests show.
        PackageInfo info = new PackageInfo();
        info.packageName = "jp.dradania.vx.util.activemenu.activedeletedata";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into the text null instead of throwing, so a missing
        // message just fails the comparison.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String errorAfterOk(ActiveAdministratorSettingActivity activity) {
        // Presses OK, takes the error dialog that appears and closes it with its positive button,
        // so the next attempt starts with no dialog open; returns the message.
        activity.buttonMainOk.performClick();
        idle();
        AlertDialog error = dialog();
        String text = message(error);
        click(error, AlertDialog.BUTTON_POSITIVE);
        return text;
    }

    private boolean usbAllowed() {
        // Reads the default shared preferences file, the package name with _preferences appended,
        // where the settings fragment stores switch_allow_usb; gives false when the key is absent.
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", Context.MODE_PRIVATE).getBoolean("switch_allow_usb", false);
    }

    @Test
    public void openShowsTheStoredPolicyAtOnce() throws Exception {
        installDataEraseApp();
        authenticate.setEnableAdministratorAuthentication("", true);
        authenticate.setMaxCountOfAdministratorPassword("", 5);

        ActiveAdministratorSettingActivity activity = open();

        // With no administrator password stored, OK is enabled at once, and the stored flag and
        // the limit of 5 appear in the widgets.
        assertEquals("Administrator Settings  ver.1.0", activity.getTitle().toString());
        assertTrue(activity.switchEnableAuthentication.isChecked());
        assertFalse(activity.switchLinkALS.isChecked());
        assertEquals("5", activity.editTimes.getText().toString());
        assertTrue(activity.editTimes.isEnabled());
        assertEquals(View.GONE, activity.textView_non_deletedata.getVisibility());
        assertTrue(activity.buttonMainOk.isEnabled());
    }

    @Test
    public void withoutTheDataEraseAppTheNoticeShowsAndTheLimitStaysDisabled() throws Exception {
        authenticate.setEnableAdministratorAuthentication("", true);

        ActiveAdministratorSettingActivity activity = open();

        // Without the data-erase package, the notice shows and the limit field is disabled even
        // though authentication is on.
        assertEquals(View.VISIBLE, activity.textView_non_deletedata.getVisibility());
        assertFalse(activity.editTimes.isEnabled());
    }

    @Test
    public void logInWithTheAdministratorPassword() throws Exception {
        authenticate.setMaxCountOfAdministratorPassword("", 3);
        authenticate.setEnableAdministratorAuthentication("", true);
        authenticate.setAdministratorPassword("", "secret1");

        ActiveAdministratorSettingActivity activity = open();
        // While a password is stored, open shows a login dialog and keeps OK disabled until the
        // dialog is passed. With a limit of 3, one wrong entry replaces the dialog with a new one
        // offering 2 tries, and the right password enables OK without finishing the screen.
        assertFalse(activity.buttonMainOk.isEnabled());
        AlertDialog login = dialog();
        assertNotNull(text(shadowOf(login).getView(), "You can try 3 more times."));

        activity.editPasswordDialog.setText("wrong");
        click(login, AlertDialog.BUTTON_POSITIVE);
        AlertDialog again = dialog();
        assertTrue(again != login && again.isShowing());
        assertNotNull(text(shadowOf(again).getView(), "You can try 2 more times."));

        activity.editPasswordDialog.setText("secret1");
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.switchEnableAuthentication.isChecked());
        assertTrue(activity.buttonMainOk.isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void remainingTriesTurnRedderAsTheyRunOut() throws Exception {
        authenticate.setMaxCountOfAdministratorPassword("", 12);
        authenticate.setAdministratorPassword("", "secret1");
        ActiveAdministratorSettingActivity activity = open();
        // With a limit of 12 the count starts white. After 11 wrong entries, 1 try is left in
        // rgb(255, 25, 25); after the 12th, 0 are left in pure red. Each wrong entry shows a new
        // dialog, so dialog() is fetched again on every pass.
        TextView count = text(shadowOf(dialog()).getView(), "You can try 12 more times.");
        assertEquals(Color.WHITE, count.getCurrentTextColor());

        for (int wrong = 0; wrong < 11; wrong++) {
            activity.editPasswordDialog.setText("wrong");
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
        }
        count = text(shadowOf(dialog()).getView(), "You can try 1 more time.");
        assertEquals(Color.rgb(255, 25, 25), count.getCurrentTextColor());

        activity.editPasswordDialog.setText("wrong");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        count = text(shadowOf(dialog()).getView(), "You can try 0 more time.");
        assertEquals(Color.rgb(255, 0, 0), count.getCurrentTextColor());
    }

    @Test
    public void cancelAtTheLoginClosesTheScreen() throws Exception {
        authenticate.setAdministratorPassword("", "secret1");
        ActiveAdministratorSettingActivity activity = open();

        // Cancel at the login finishes the screen, so the policy cannot be edited without passing
        // the dialog.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkedToALSTheLoginOffersHelpAndCancelOnly() throws Exception {
        authenticate.setAdministratorAuthenticationLinkWithALS("", true);
        authenticate.setAdministratorPassword("", "secret1");
        ActiveAdministratorSettingActivity activity = open();

        AlertDialog login = dialog();
        // When the login is linked with ALS, the dialog shows an ALS notice, has no password field
        // and hides its positive button, so cancel, which closes the screen, is the only way out.
        assertNotNull(text(shadowOf(login).getView(), "linked with ALS"));
        assertNull(activity.editPasswordDialog);
        assertEquals(View.GONE, login.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        click(login, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesThePolicyAndAsksForAReboot() throws Exception {
        installDataEraseApp();
        ActiveAdministratorSettingActivity activity = open();
        // Saving with authentication on writes the flag, limit and password to the service. It
        // also enables SERVICE for accessibility, turns accessibility on and sets
        // force_disable_split_screen_multi_window to 1. It then shows the reboot dialog, whose
        // positive button finishes the screen.
        activity.switchEnableAuthentication.setChecked(true);
        activity.editTimes.setText("3");
        activity.editPassword.setText("abc123");
        activity.editConfirmPassword.setText("abc123");

        activity.buttonMainOk.performClick();
        idle();

        assertEquals(1, authenticate.getEnableAdministratorAuthentication());
        assertEquals(1, authenticate.getAdministratorAuthenticationLinkWithALS());
        assertEquals(3, authenticate.getMaxCountOfAdministratorPassword());
        assertEquals(0, authenticate.verifyAdministratorPassword("abc123"));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(SERVICE, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        assertEquals(1, Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED));
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), "force_disable_split_screen_multi_window"));
        AlertDialog reboot = dialog();
        assertEquals("The settings are saved. Restart the device to apply them.", message(reboot));
        click(reboot, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveByF4ForASettingUserTakesNoPassword() throws Exception {
        authenticate.setAdministratorPassword("", "old1");
        // SETTER, whose flag is 0, is logged in before open. F4 then saves like OK, storing the
        // enable flag and the new password although the old one is never entered.
        authenticate.setAuthenticateMode("old1", 1);
        authenticate.setAdministratorAuthenticationLinkWithALS("old1", true);
        authenticate.renewUserAccounts(Arrays.asList(new UserAccountInfo("u1", "Setter", "userpw", "admin", 0)), null);
        authenticate.userLogin("userpw");
        ActiveAdministratorSettingActivity activity = open();
        assertTrue(activity.switchLinkALS.isChecked());

        activity.switchEnableAuthentication.setChecked(true);
        activity.switchLinkALS.setChecked(false);
        activity.editPassword.setText("new1");
        activity.editConfirmPassword.setText("new1");
        activity.onKeyDown(KeyEvent.KEYCODE_F4, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F4));
        idle();

        assertEquals("The settings are saved. Restart the device to apply them.", message(dialog()));
        assertEquals(1, authenticate.getEnableAdministratorAuthentication());
        assertEquals(1, authenticate.getAdministratorAuthenticationLinkWithALS());
        assertEquals(0, authenticate.verifyAdministratorPassword("new1"));
    }

    @Test
    public void saveRefusesWrongInput() throws Exception {
        // Each step fixes only the fault last reported, so each message shows the next check
        // reached: the ALS link against the current authenticate mode, a missing password, a
        // mismatched confirmation, a character that is not a letter or digit, then a length over
        // 32.
        ActiveAdministratorSettingActivity activity = open();
        activity.switchEnableAuthentication.setChecked(true);
        activity.switchLinkALS.setChecked(true);
        assertEquals("ALS link cannot be used with the current authenticate mode.", errorAfterOk(activity));

        activity.switchLinkALS.setChecked(false);
        assertEquals("No administrator password is set yet. Enter a new password.", errorAfterOk(activity));
        activity.editPassword.setText("abc123");
        activity.editConfirmPassword.setText("abc124");
        assertEquals("The two passwords differ.", errorAfterOk(activity));
        activity.editPassword.setText("abc-123");
        activity.editConfirmPassword.setText("abc-123");
        assertEquals("Use up to 32 letters and digits for the password.", errorAfterOk(activity));
        // substring(0, 33) gives 33 characters, one over the limit; substring(0, 32) gives exactly
        // 32, which passes the password checks.
        String tooLong = "a234567890123456789012345678901234";
        activity.editPassword.setText(tooLong.substring(0, 33));
        activity.editConfirmPassword.setText(tooLong.substring(0, 33));
        assertEquals("Use up to 32 letters and digits for the password.", errorAfterOk(activity));

        activity.editPassword.setText(tooLong.substring(0, 32));
        activity.editConfirmPassword.setText(tooLong.substring(0, 32));
        // A limit of -1 passes the screen's input checks but cannot be saved, so the ALS-or-limit
        // message appears and the screen stays open.
        activity.editTimes.setText("-1");
        assertEquals("The ALS link or the failure limit could not be saved.", errorAfterOk(activity));
        // The password is the last write, so a refused limit leaves none stored.
        assertEquals(0, authenticate.verifyAdministratorPassword(""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savingWithAuthenticationOffTurnsTheAccessibilityServiceOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // SERVICE is preset as enabled, and the login dialog is passed so OK is usable. Saving
        // with authentication off then stores 0, removes SERVICE leaving an empty list, turns
        // accessibility off and sets the split-screen flag back to 0.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, SERVICE);
        authenticate.setEnableAdministratorAuthentication("", true);
        authenticate.setAdministratorPassword("", "secret1");
        ActiveAdministratorSettingActivity activity = open();
        activity.editPasswordDialog.setText("secret1");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);

        activity.switchEnableAuthentication.setChecked(false);
        activity.buttonMainOk.performClick();
        idle();

        assertEquals(0, authenticate.getEnableAdministratorAuthentication());
        assertTrue(activity.switchLinkALS.isChecked());
        assertEquals("", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        assertEquals(0, Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED));
        assertEquals(0, Settings.Global.getInt(context.getContentResolver(), "force_disable_split_screen_multi_window"));
    }

    @Test
    public void accessibilitySettingKeepsOtherServices() throws Exception {
        ActiveAdministratorSettingActivity activity = open();
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a/A:b/B");

        // enableAccessibilityService appends to the colon-separated list and skips a name already
        // present, so two calls add x/X once. disableAccessibilityService removes only that entry.
        // With a service left, ACCESSIBILITY_ENABLED reads 1, while the emptied list in the
        // previous test gave 0.
        activity.enableAccessibilityService("x/X");
        activity.enableAccessibilityService("x/X");
        assertEquals("a/A:b/B:x/X", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "x/X:a/A");
        activity.disableAccessibilityService("x/X");
        assertEquals("a/A", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        assertEquals(1, Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED));
    }

    @Test
    public void leaveWarnsOfUnsavedChanges() throws Exception {
        ActiveAdministratorSettingActivity activity = open();
        // With a change pending, Cancel and Back both ask before leaving: the negative button
        // keeps the screen open and the positive one finishes it.
        activity.switchEnableAuthentication.setChecked(true);

        activity.buttonMainCancel.performClick();
        idle();
        AlertDialog warning = dialog();
        assertEquals("Your changes are not saved.\nClose without saving?", message(warning));
        click(warning, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leaveWithoutChangesClosesAtOnce() throws Exception {
        ActiveAdministratorSettingActivity activity = open();
        // With nothing changed, F1 finishes the screen at once, and a screen-off broadcast
        // finishes it once idle has delivered it.
        activity.onKeyDown(KeyEvent.KEYCODE_F1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        assertTrue(activity.isFinishing());

        ActiveAdministratorSettingActivity second = open();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void everyEditCountsAsAnUnsavedChange() throws Exception {
        installDataEraseApp();
        ActiveAdministratorSettingActivity activity = open();
        // checkChanged compares the widgets with the state loaded on open. A switch flip or a
        // numeric limit counts as a change, while a limit that is not a number and an emptied
        // confirmation field read as unchanged. The USB preference counts too, read from shared
        // preferences at the time of the check.
        assertFalse(activity.checkChanged());

        activity.switchLinkALS.setChecked(true);
        assertTrue(activity.checkChanged());
        activity.switchLinkALS.setChecked(false);
        activity.editTimes.setText("7");
        assertTrue(activity.checkChanged());
        activity.editTimes.setText("not a number");
        assertFalse(activity.checkChanged());
        activity.editConfirmPassword.setText("x");
        assertTrue(activity.checkChanged());
        activity.editConfirmPassword.setText("");
        assertFalse(activity.checkChanged());
        RuntimeEnvironment.getApplication().getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putBoolean("switch_allow_usb", true).commit();
        assertTrue(activity.checkChanged());
    }

    @Test
    public void hiddenUsbSettingGoesBackWhenTheScreenClosesUnsaved() throws Exception {
        ActiveAdministratorSettingActivity activity = open();
        // The USB settings button starts hidden, and a long press on divider_setting reveals it.
        // It opens SettingsActivity, whose fragment writes switch_allow_usb as soon as the switch
        // changes. Taking the screen through pause, stop and destroy without saving sets that
        // value back to false.
        assertEquals(View.GONE, activity.button_setting.getVisibility());
        assertTrue(activity.divider_setting.performLongClick());
        assertEquals(View.VISIBLE, activity.button_setting.getVisibility());

        activity.button_setting.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreference allowUsb = fragment.switch_allow_usb;
        assertEquals("Allow USB", allowUsb.getTitle().toString());
        allowUsb.setChecked(true);
        assertTrue(usbAllowed());

        controller.pause().stop().destroy();
        assertFalse(usbAllowed());
    }
}
