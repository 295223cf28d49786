/*
 * Checks AuthenticateLibrary against an AuthenticateService created in-process by Robolectric,
 * asserting that each library call reaches the service and returns its result code. connect runs
 * before every test, so each test starts from a newly set-up service and a library that already
 * holds its interface. One test routes calls through a separate Binder to force real parcelling,
 * and another uses a library with no service to check its fallback values.
 */
package jp.dradania.ht.authenticatelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.dradania.ht.activeauthenticate.AuthenticateService;
import jp.dradania.ht.activeauthenticate.IAuthenticateService;
import jp.dradania.ht.activeauthenticate.IUpdateResultCallback;
import jp.dradania.ht.activeauthenticateuser.UserAccountInfo;

@RunWith(RobolectricTestRunner.class)
public class AuthenticateLibraryTest {
    /**
     * SETTER has enable-setting flag 0 and WORKER has 1, so logging in with setpw makes a setting
     * user while workpw does not. The passwords differ, because userLogin takes only a password to
     * pick the account.
     */
    private static final UserAccountInfo SETTER = new UserAccountInfo("u1", "Setter", "setpw", "admin", 0);
    private static final UserAccountInfo WORKER = new UserAccountInfo("u2", "Worker", "workpw", "user", 1);
    private IBinder binder;
    private AuthenticateLibrary library;

    @Before
    public void connect() {
        // onBind gives the service's local Stub, so asInterface returns it directly and calls skip
        // parcelling; the proxy path is covered separately by wrapping this binder.
        binder = Robolectric.setupService(AuthenticateService.class).onBind(new Intent());
        library = new AuthenticateLibrary();
        library.setServiceInterface(IAuthenticateService.Stub.asInterface(binder));
    }

    @Test
    public void administratorPolicyGoesThroughTheService() {
        // A fresh service reports 0 here and 1 once setAdministratorPassword has stored pw1; until
        // then the empty first argument is accepted by the setters.
        assertEquals(0, library.getQueryAdministratorPassword());
        assertEquals(0, library.setEnableAdministratorAuthentication("", true));
        assertEquals(0, library.setMaxCountOfAdministratorPassword("", 3));
        assertEquals(0, library.setMaxCountOfUserPassword("", 4));
        assertEquals(0, library.setAdministratorPassword("", "pw1"));
        assertEquals(1, library.getQueryAdministratorPassword());
        assertEquals(1, library.getEnableAdministratorAuthentication());
        assertEquals(3, library.getMaxCountOfAdministratorPassword());
        assertEquals(4, library.getMaxCountOfUserPassword());

        // A wrong password returns 1001 and raises the failure count from 0 to 1; the reset brings
        // it back to 0 before the right password is tried.
        assertEquals(1001, library.verifyAdministratorPassword("bad"));
        assertEquals(1, library.getCurrentCountOfAdministratorPassword());
        assertEquals(0, library.resetCurrentCountOfAdministratorPassword());
        assertEquals(0, library.getCurrentCountOfAdministratorPassword());
        assertEquals(0, library.verifyAdministratorPassword("pw1"));

        // The ALS link setter checks its first argument against the stored password, so bad is
        // refused with 1001 and pw1 is accepted.
        assertEquals(1001, library.setAdministratorAuthenticationLinkWithALS("bad", true));
        assertEquals(0, library.setAdministratorAuthenticationLinkWithALS("pw1", true));
        assertEquals(0, library.getAdministratorAuthenticationLinkWithALS());
    }

    @Test
    public void settingUserFormsNeedALoggedInSettingUser() {
        // With no account loaded or logged in, the ForSettingUser setter returns 1001; after setpw
        // logs in SETTER, whose flag is 0, the same calls succeed with no administrator password
        // given.
        assertEquals(1001, library.setEnableAdministratorAuthenticationForSettingUser(true));
        library.renewUserAccounts(Arrays.asList(SETTER, WORKER), null);
        library.userLogin("setpw");

        assertEquals(0, library.setEnableAdministratorAuthenticationForSettingUser(true));
        assertEquals(0, library.setAdministratorAuthenticationLinkWithALSForSettingUser(true));
        assertEquals(0, library.setMaxCountOfAdministratorPasswordForSettingUser(2));
        assertEquals(0, library.setMaxCountOfUserPasswordForSettingUser(5));
        assertEquals(0, library.setAdministratorPasswordForSettingUser("pw2"));
        assertEquals(0, library.setAuthenticateModeForSettingUser(1));
        assertEquals(0, library.getQueryAdministratorPassword());
        assertEquals(1, library.getEnableAdministratorAuthentication());
        assertEquals(2, library.getMaxCountOfAdministratorPassword());
        assertEquals(5, library.getMaxCountOfUserPassword());
        // The values written through the ForSettingUser calls read back through the ordinary
        // getters, so both forms change the same stored policy.
        assertEquals(0, library.verifyAdministratorPassword("pw2"));
        assertEquals(1, library.getAuthenticateMode());
    }

    @Test
    public void userLogin() {
        library.renewUserAccounts(Arrays.asList(SETTER, WORKER), null);
        // An empty password returns 1002 and leaves the failure count at 0, while a wrong one
        // returns 1001 and counts once.
        assertEquals(1002, library.userLogin(""));
        assertEquals(0, library.getCurrentCountOfUserPassword());
        assertEquals(1001, library.userLogin("bad"));
        assertEquals(1, library.getCurrentCountOfUserPassword());
        assertEquals(0, library.resetCurrentCountOfUserPassword());

        // workpw makes WORKER the current user, so the getters return its fields and
        // verifyUserPassword accepts its password but not SETTER's.
        assertEquals(0, library.userLogin("workpw"));
        assertEquals("Worker", library.getCurrentUserName());
        assertEquals("u2", library.getCurrentUserID());
        assertEquals("user", library.getCurrentUserOperationAuthority());
        assertEquals(1, library.getCurrentUserEnableSettingFlag());
        assertEquals(0, library.verifyUserPassword("workpw"));
        assertEquals(1001, library.verifyUserPassword("setpw"));
        assertTrue(library.verifySameLoginUser());
        assertTrue(library.existAdministratorUserWithPassword());
        assertFalse(library.existAdministratorUserWithNFC());
        assertEquals(0, library.reloadUserData());

        library.logout();
        assertEquals("", library.getCurrentUserName());
        assertFalse(library.verifySameLoginUser());
    }

    @Test
    public void authenticateModeAndLoginNFCTechnologies() {
        assertEquals(3, library.getAuthenticateMode());
        assertEquals(0, library.setAuthenticateMode("", 2));
        assertEquals(0, library.setLoginNFCTechnologies(6));
        assertEquals(2, library.getAuthenticateMode());
        assertEquals(6, library.getLoginNFCTechnologies());
    }

    @Test
    public void userAccountsAndTheCallbackCrossBinderThroughTheProxy() {
        // remote forwards each transaction to the stub but is a separate Binder with no local
        // interface attached, so asInterface wraps it in a Proxy. Account lists and the callback
        // are then really written to and read from Parcels through UserAccountInfo's writeToParcel
        // and CREATOR.
        IBinder stub = binder;
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        library.setServiceInterface(IAuthenticateService.Stub.asInterface(remote));
        List<Boolean> results = new ArrayList<>();

        assertTrue(library.renewUserAccounts(Arrays.asList(SETTER, WORKER), new IUpdateResultCallback.Stub() {
            @Override
            public void onUpdateResult(boolean result) {
                results.add(result);
            }
        }));

        // The callback had run once with true by the time renewUserAccounts returned, and the
        // accounts come back in the order sent, with passwords intact.
        assertEquals(Arrays.asList(true), results);
        List<UserAccountInfo> accounts = library.getUserAccounts();
        assertEquals(2, accounts.size());
        assertEquals("Worker", accounts.get(1).getUserName());
        assertEquals("setpw", accounts.get(0).getPassword());
        assertEquals(0, library.userLogin("setpw"));
        assertEquals(0, library.getCurrentUserEnableSettingFlag());
    }

    @Test
    public void withoutAServiceEveryCallFails() {
        // With no service interface set, calls return 1007, string getters return empty text,
        // booleans false and getUserAccounts null. An empty password still gets 1002, so that
        // check runs before the service is needed.
        AuthenticateLibrary unbound = new AuthenticateLibrary();
        assertEquals(1007, unbound.getQueryAdministratorPassword());
        assertEquals(1007, unbound.setAdministratorPassword("", "pw"));
        assertEquals(1002, unbound.userLogin(""));
        assertEquals(1007, unbound.userLogin("pw"));
        assertEquals("", unbound.getCurrentUserName());
        assertFalse(unbound.existAdministratorUserWithPassword());
        assertFalse(unbound.renewUserAccounts(new ArrayList<>(), null));
        assertNull(unbound.getUserAccounts());
    }
}
