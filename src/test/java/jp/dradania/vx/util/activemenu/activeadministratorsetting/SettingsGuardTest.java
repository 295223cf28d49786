/*
 * Exercises the settings guard under Robolectric: the accessibility service that watches Settings
 * windows, the login gate activity it launches, and the application object that holds the accepted
 * password and the activity life-cycle record. Before each test a fresh authentication service is
 * bound with administrator password secret1. Each test then feeds window events directly, or
 * drives the gate's lifecycle and dialog, and checks three outcomes: whether a gate was started,
 * whether Settings was force-stopped, and what password the application holds. Timers run on the
 * main looper clock, so the 200 ms gate restart and the 1 s rebind are checked by idling exactly
 * that long.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import static jp.dradania.vx.util.activemenu.activeadministratorsetting.AuthenticateStandIn.click;
import static jp.dradania.vx.util.activemenu.activeadministratorsetting.AuthenticateStandIn.dialog;
import static jp.dradania.vx.util.activemenu.activeadministratorsetting.AuthenticateStandIn.idle;
import static jp.dradania.vx.util.activemenu.activeadministratorsetting.AuthenticateStandIn.idleFor;
import static jp.dradania.vx.util.activemenu.activeadministratorsetting.AuthenticateStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import jp.dradania.ht.activeauthenticate.IAuthenticateService;

@RunWith(RobolectricTestRunner.class)
public class SettingsGuardTest {
    /**
     * The package whose windows are guarded. Force-stopping it is the penalty the tests look for.
     */
    private static final String SETTINGS = "com.android.settings";
    private IAuthenticateService authenticate;
    private Application application;
    /**
     * The application object itself, cast. This requires the manifest's application class to be
     * ActiveAdministratorSetting.
     */
    private ActiveAdministratorSetting state;

    @Before
    public void bindStandIn() throws Exception {
        // Runs before any service starts, so the guard's bindService receives this binder.
        authenticate = AuthenticateStandIn.bind();
        // The old password "" matches the empty password the service starts with. A stored
        // password then makes getQueryAdministratorPassword return 1, so a login is required.
        authenticate.setAdministratorPassword("", "secret1");
        application = RuntimeEnvironment.getApplication();
        state = (ActiveAdministratorSetting) application;
    }

    private ActiveAdministratorSettingService startService() {
        ActiveAdministratorSettingService service = Robolectric.setupService(ActiveAdministratorSettingService.class);
        // Delivers the posted service connection before the test sends any event.
        idle();
        return service;
    }

    private static void settingsEvent(ActiveAdministratorSettingService service, String className) {
        // The event goes straight to onAccessibilityEvent rather than through the system, with
        // only the package and class name filled in.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(SETTINGS);
        event.setClassName(className);
        service.onAccessibilityEvent(event);
    }

    private Intent nextStarted() {
        // Takes and removes one recorded activity start. Returns null when none is left, so each
        // start can be asserted once.
        return shadowOf(application).getNextStartedActivity();
    }

    private boolean settingsStopped() {
        // Reads the shadow's record of forceStopPackage calls for Settings.
        return shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).isPackageForceStopped(SETTINGS);
    }

    private ActivityController<loginDialogForService> openGate() {
        // The ID extra is the key under which the gate registers in the application's
        // created-activity record.
        ActivityController<loginDialogForService> gate = Robolectric.buildActivity(loginDialogForService.class,
                new Intent(application, loginDialogForService.class).putExtra("ID", "gate")).setup();
        idle();
        return gate;
    }

    @Test
    public void settingsWindowStartsTheLoginGateAndRestartsItIfItDoesNotComeUp() {
        ActiveAdministratorSettingService service = startService();

        settingsEvent(service, "com.android.settings.Settings");
        Intent first = nextStarted();
        assertEquals(loginDialogForService.class.getName(), first.getComponent().getClassName());
        String id = first.getStringExtra("ID");
        // While the first gate is still pending, a second Settings window starts nothing.
        settingsEvent(service, "com.android.settings.SubSettings");
        assertNull(nextStarted());

        // After 200 ms with the gate never created, the service starts a new one under a different
        // ID.
        idleFor(200);
        Intent second = nextStarted();
        assertNotNull(second);
        assertFalse(id.equals(second.getStringExtra("ID")));

        // Creating the activity from the second intent marks its ID as up, so the next 200 ms
        // check starts nothing.
        Robolectric.buildActivity(loginDialogForService.class, second).create();
        idleFor(200);
        assertNull(nextStarted());
    }

    @Test
    public void serviceLetsSettingsThroughOnlyWithAnAcceptedPassword() {
        ActiveAdministratorSettingService service = startService();
        // A stored password that the service accepts lets Settings through with no gate and no
        // force-stop.
        state.setCurrentAdministratorPassword("secret1");
        settingsEvent(service, "com.android.settings.Settings");
        assertNull(nextStarted());
        assertFalse(settingsStopped());

        // A stored value the service rejects brings the gate back, so the stored password is
        // verified again on each visit and being non-empty is not enough.
        state.setCurrentAdministratorPassword("outdated");
        settingsEvent(service, "com.android.settings.Settings");
        assertNotNull(nextStarted());

        // Screen-off clears the stored password to "", so the next visit to Settings needs a fresh
        // login.
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("", state.getCurrentAdministratorPassword());
    }

    @Test
    public void serviceStopsSettingsAfterACancel() {
        ActiveAdministratorSettingService service = startService();
        // A cancel marker left by the gate makes the service stop Settings, reset the state to ""
        // and start no gate.
        state.setCurrentAdministratorPassword("casio_cancel");

        settingsEvent(service, "com.android.settings.Settings");

        assertTrue(settingsStopped());
        assertEquals("", state.getCurrentAdministratorPassword());
        assertNull(nextStarted());
    }

    @Test
    public void usbModeChooserPassesOnlyWhenUsbIsAllowed() {
        ActiveAdministratorSettingService service = startService();
        // With the USB preference unset, this activity is guarded like Settings itself.
        settingsEvent(service, "com.android.settings.deviceinfo.UsbModeChooserActivity");
        assertNotNull(nextStarted());

        idleFor(200);
        // Takes away the restart started by the 200 ms timer, so that the final assertNull checks
        // only the second event.
        nextStarted();
        // Writes to the default shared preferences file (package name plus "_preferences"), and
        // commit finishes before the event is sent.
        application.getSharedPreferences(application.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putBoolean("switch_allow_usb", true).commit();
        settingsEvent(service, "com.android.settings.deviceinfo.UsbModeChooserActivity");
        assertNull(nextStarted());
    }

    private int bindRequests() {
        // The tests use the growth of this list as a count of bind attempts.
        return shadowOf(application).getBoundServiceConnections().size();
    }

    @Test
    public void withoutTheAuthenticationServiceSettingsIsStoppedAndARebindAsked() {
        // bindService for COMPONENT now fails. This must be set before startService so that the
        // first bind already fails.
        shadowOf(application).declareComponentUnbindable(AuthenticateStandIn.COMPONENT);
        ActiveAdministratorSettingService service = startService();
        int binds = bindRequests();

        settingsEvent(service, "com.android.settings.Settings");

        assertTrue(settingsStopped());
        assertNull(nextStarted());
        // The failed event adds exactly one new bind attempt.
        assertEquals(binds + 1, bindRequests());
    }

    @Test
    public void packageReplacedRebindsTheRunningService() {
        ActiveAdministratorSettingService service = startService();
        // Simulates the authentication process dying through the service's package-visible death
        // recipient.
        service.deathRecipient.binderDied();

        // Robolectric registers the manifest's receivers by action alone, dropping the "package"
        // scheme, so the replaced-package intent is handed to the registered receiver directly.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:jp.dradania.ht.activeauthenticate"));
        for (ShadowApplication.Wrapper registered : shadowOf(application).getRegisteredReceivers()) {
            // Only receivers that list the replaced-package action get the intent.
            if (registered.intentFilter.hasAction(Intent.ACTION_PACKAGE_REPLACED)) registered.broadcastReceiver.onReceive(application, replaced);
        }
        idle();

        settingsEvent(service, "com.android.settings.Settings");
        // With the connection restored, Settings gets the login gate instead of a force-stop.
        assertFalse(settingsStopped());
        assertEquals(loginDialogForService.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deadAuthenticationServiceIsReboundOneSecondLater() {
        ActiveAdministratorSettingService service = startService();
        int binds = bindRequests();
        service.deathRecipient.binderDied();
        // Death schedules a rebind 1000 ms later: at 999 ms nothing has been bound yet.
        idleFor(999);
        assertEquals(binds, bindRequests());

        // The final millisecond makes the timer fire, and it binds exactly once.
        idleFor(1);
        assertEquals(binds + 1, bindRequests());
        settingsEvent(service, "com.android.settings.Settings");
        assertNotNull(nextStarted());
    }

    @Test
    public void markersAreNoPasswords() {
        ActiveAdministratorSettingService service = startService();
        loginDialogForService gate = openGate().get();
        // The empty string and each status marker must never count as a password, in either the
        // service or the gate.
        for (String marker : new String[] {"", "casio_launching", "CASIO_changingconfigurations", "casio_cancel", "casio_hide"}) {
            assertFalse(marker, service.isPassword(marker));
            assertFalse(marker, gate.isPassword(marker));
        }
        // A plain string that is only a prefix of the markers is a password, so markers are
        // matched whole and with their case.
        assertTrue(service.isPassword("casio"));
        assertTrue(gate.isPassword("casio"));
    }

    @Test
    public void lifeCycleCountsAnActivityAsUpFromCreateToPause() {
        ActivityController<loginDialogForService> gate = Robolectric.buildActivity(loginDialogForService.class,
                new Intent(application, loginDialogForService.class).putExtra("ID", "gate"));
        assertFalse(state.isActivityCreated("gate"));
        // An ID counts as up from onCreate through onPause. It clears at onStop, stays clear after
        // onDestroy, and an ID never created is never up.
        gate.create();
        assertTrue(state.isActivityCreated("gate"));
        gate.start().resume().pause();
        assertTrue(state.isActivityCreated("gate"));
        gate.stop();
        assertFalse(state.isActivityCreated("gate"));
        gate.destroy();
        assertFalse(state.isActivityCreated("gate"));
        assertFalse(state.isActivityCreated("other"));
    }

    @Test
    public void loginGateKeepsTheRightPassword() throws Exception {
        // Allows two failed attempts, so the first dialog reports 2 remaining.
        authenticate.setMaxCountOfAdministratorPassword("secret1", 2);
        ActivityController<loginDialogForService> gate = openGate();
        AlertDialog login = dialog();
        assertNotNull(text(shadowOf(login).getView(), "You can try 2 more times."));

        // Types directly into the gate's password field, which is visible to the test.
        gate.get().editPasswordDialog.setText("wrong");
        // A wrong password raises the failure count to 1. The gate replaces its dialog with a new
        // one reporting 1 remaining and stays open.
        click(login, AlertDialog.BUTTON_POSITIVE);
        AlertDialog again = dialog();
        assertTrue(again != login && again.isShowing());
        assertNotNull(text(shadowOf(again).getView(), "You can try 1 more time."));
        assertFalse(gate.get().isFinishing());

        gate.get().editPasswordDialog.setText("secret1");
        // The right password is stored in the application state, the gate finishes, and Settings
        // keeps running.
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertEquals("secret1", state.getCurrentAdministratorPassword());
        assertTrue(gate.get().isFinishing());
        assertFalse(settingsStopped());
    }

    @Test
    public void loginGateCancelStopsSettings() {
        ActivityController<loginDialogForService> gate = openGate();
        // Cancel stores the cancel marker, force-stops Settings and finishes the gate.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);

        assertEquals("casio_cancel", state.getCurrentAdministratorPassword());
        assertTrue(settingsStopped());
        assertTrue(gate.get().isFinishing());
    }

    @Test
    public void loginGateLinkedToALSOffersHelpAndCancelOnly() throws Exception {
        // Once the ALS link is on, the gate hides its OK button and offers only help and cancel.
        authenticate.setAdministratorAuthenticationLinkWithALS("secret1", true);
        openGate();
        AlertDialog login = dialog();

        assertNotNull(text(shadowOf(login).getView(), "linked with ALS"));
        assertEquals(View.GONE, login.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, login.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void rotatingTheLoginGateStopsSettings() {
        ActivityController<loginDialogForService> gate = openGate();

        // A recreate, as on rotation, counts as leaving the gate, so Settings is stopped.
        gate.recreate();

        assertTrue(settingsStopped());
        assertTrue(gate.get().isFinishing());
    }

    @Test
    public void leavingTheLoginGateByHomeStopsSettings() {
        ActivityController<loginDialogForService> gate = openGate();
        // Puts the state into the launching marker while the gate is open. Leaving by Home (pause
        // then stop) clears it to "" and stops Settings.
        state.setCurrentAdministratorPassword("casio_launching");

        gate.pause().stop();

        assertEquals("", state.getCurrentAdministratorPassword());
        assertTrue(settingsStopped());
        assertTrue(gate.get().isFinishing());
    }
}
