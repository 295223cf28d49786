package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.dradania.ht.activeauthenticate.AuthenticateService;
import jp.dradania.ht.activeauthenticate.IAuthenticateService;

/**
 * Does what Android does when another app's service is bound: starts the authentication app's
 * stand-in (stubs/) and hands its binder to every bindService for its ComponentName.
 */
public class AuthenticateStandIn {
    static final ComponentName COMPONENT = new ComponentName("jp.dradania.ht.activeauthenticate", "jp.dradania.ht.activeauthenticate.AuthenticateService");

    /** Binds the stand-in and returns it, for a test to arrange the policy as the other app would. */
    public static IAuthenticateService bind() {
        IBinder binder = Robolectric.setupService(AuthenticateService.class).onBind(new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(COMPONENT, binder);
        return IAuthenticateService.Stub.asInterface(binder);
    }
}
