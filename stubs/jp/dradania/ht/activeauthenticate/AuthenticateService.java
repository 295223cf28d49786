/*
 * STAND-IN, not the real thing: the authentication app's AuthenticateService, which is a separate
 * app on the device and can't be had here. It keeps the administrator policy and the user accounts
 * in memory only, starting empty, and computes each answer from what was set through it. Result
 * codes are AuthenticateLibrary's. It is compiled for the tests and the start command only.
 */
package jp.dradania.ht.activeauthenticate;

import static jp.dradania.ht.authenticatelibrary.AuthenticateLibrary.*;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jp.dradania.ht.activeauthenticateuser.UserAccountInfo;

public class AuthenticateService extends Service {
    /** getAdministratorAuthenticationLinkWithALS: 0 is linked, 1 is not. */
    static final int ALS_LINKED = 0;
    static final int ALS_UNLINKED = 1;
    /** A user whose enable-setting flag is 0 is a setting user. */
    static final int SETTING_USER = 0;

    private boolean administratorAuthentication = false;
    private String administratorPassword = "";
    private int linkWithALS = ALS_UNLINKED;
    private int maxCountOfAdministratorPassword = 0;
    private int currentCountOfAdministratorPassword = 0;
    private int maxCountOfUserPassword = 0;
    private int currentCountOfUserPassword = 0;
    private int authenticateMode = 3;
    private int loginNFCTechnologies = 0;
    private List<UserAccountInfo> userAccounts = new ArrayList<>();
    private UserAccountInfo currentUser = null;

    private final IAuthenticateService.Stub binder = new IAuthenticateService.Stub() {
        @Override
        public int setEnableAdministratorAuthentication(String password, boolean enable) {
            if (!isAdministratorPassword(password)) return ERROR_AUTHENTICATE;
            administratorAuthentication = enable;
            return ERROR_SUCCESS;
        }

        @Override
        public int setEnableAdministratorAuthenticationForSettingUser(boolean enable) {
            if (!isSettingUser()) return ERROR_AUTHENTICATE;
            administratorAuthentication = enable;
            return ERROR_SUCCESS;
        }

        @Override
        public int getEnableAdministratorAuthentication() {
            return administratorAuthentication ? 1 : 0;
        }

        @Override
        public int getQueryAdministratorPassword() {
            boolean noQuery = (linkWithALS == ALS_LINKED) ? isSettingUser() : administratorPassword.isEmpty();
            return noQuery ? 0 : 1;
        }

        @Override
        public int setAdministratorPassword(String oldPassword, String newPassword) {
            if (!isAdministratorPassword(oldPassword)) return ERROR_AUTHENTICATE;
            administratorPassword = newPassword == null ? "" : newPassword;
            return ERROR_SUCCESS;
        }

        @Override
        public int setAdministratorPasswordForSettingUser(String newPassword) {
            if (!isSettingUser()) return ERROR_AUTHENTICATE;
            administratorPassword = newPassword == null ? "" : newPassword;
            return ERROR_SUCCESS;
        }

        @Override
        public int verifyAdministratorPassword(String password) {
            if (maxCountOfAdministratorPassword != 0 && currentCountOfAdministratorPassword >= maxCountOfAdministratorPassword) {
                return ERROR_ERRORCOUNTOVER;
            }
            if (isAdministratorPassword(password)) {
                currentCountOfAdministratorPassword = 0;
                return ERROR_SUCCESS;
            }
            // The screens probe with "" to learn whether a password is stored: not a failure.
            if (password == null || password.isEmpty()) return ERROR_EMPTYPASSWORD;
            currentCountOfAdministratorPassword++;
            return ERROR_AUTHENTICATE;
        }

        @Override
        public int setMaxCountOfAdministratorPassword(String password, int newErrorCount) {
            if (!isAdministratorPassword(password)) return ERROR_AUTHENTICATE;
            if (newErrorCount < 0) return ERROR_PARAMETER;
            maxCountOfAdministratorPassword = newErrorCount;
            return ERROR_SUCCESS;
        }

        @Override
        public int setMaxCountOfAdministratorPasswordForSettingUser(int newErrorCount) {
            if (!isSettingUser()) return ERROR_AUTHENTICATE;
            if (newErrorCount < 0) return ERROR_PARAMETER;
            maxCountOfAdministratorPassword = newErrorCount;
            return ERROR_SUCCESS;
        }

        @Override
        public int getMaxCountOfAdministratorPassword() {
            return maxCountOfAdministratorPassword;
        }

        @Override
        public int getCurrentCountOfAdministratorPassword() {
            return currentCountOfAdministratorPassword;
        }

        @Override
        public int resetCurrentCountOfAdministratorPassword() {
            currentCountOfAdministratorPassword = 0;
            return ERROR_SUCCESS;
        }

        @Override
        public int setAdministratorAuthenticationLinkWithALS(String password, boolean enable) {
            if (!isAdministratorPassword(password)) return ERROR_AUTHENTICATE;
            linkWithALS = enable ? ALS_LINKED : ALS_UNLINKED;
            return ERROR_SUCCESS;
        }

        @Override
        public int setAdministratorAuthenticationLinkWithALSForSettingUser(boolean enable) {
            if (!isSettingUser()) return ERROR_AUTHENTICATE;
            linkWithALS = enable ? ALS_LINKED : ALS_UNLINKED;
            return ERROR_SUCCESS;
        }

        @Override
        public int getAdministratorAuthenticationLinkWithALS() {
            return linkWithALS;
        }

        @Override
        public int setMaxCountOfUserPassword(String password, int newErrorCount) {
            if (!isAdministratorPassword(password)) return ERROR_AUTHENTICATE;
            if (newErrorCount < 0) return ERROR_PARAMETER;
            maxCountOfUserPassword = newErrorCount;
            return ERROR_SUCCESS;
        }

        @Override
        public int setMaxCountOfUserPasswordForSettingUser(int newErrorCount) {
            if (!isSettingUser()) return ERROR_AUTHENTICATE;
            if (newErrorCount < 0) return ERROR_PARAMETER;
            maxCountOfUserPassword = newErrorCount;
            return ERROR_SUCCESS;
        }

        @Override
        public int getMaxCountOfUserPassword() {
            return maxCountOfUserPassword;
        }

        @Override
        public int getCurrentCountOfUserPassword() {
            return currentCountOfUserPassword;
        }

        @Override
        public int resetCurrentCountOfUserPassword() {
            currentCountOfUserPassword = 0;
            return ERROR_SUCCESS;
        }

        @Override
        public int verifyUserPassword(String password) {
            if (isUserCountOver()) return ERROR_ERRORCOUNTOVER;
            if (password == null || password.isEmpty()) return ERROR_EMPTYPASSWORD;
            if (currentUser != null && password.equals(currentUser.getPassword())) {
                currentCountOfUserPassword = 0;
                return ERROR_SUCCESS;
            }
            currentCountOfUserPassword++;
            return ERROR_AUTHENTICATE;
        }

        @Override
        public int userLogin(String password) {
            if (userAccounts.isEmpty()) return ERROR_USERDATANOTREADY;
            if (isUserCountOver()) return ERROR_ERRORCOUNTOVER;
            for (UserAccountInfo account : userAccounts) {
                if (account.getPassword() != null && account.getPassword().equals(password)) {
                    currentUser = account;
                    currentCountOfUserPassword = 0;
                    return ERROR_SUCCESS;
                }
            }
            currentCountOfUserPassword++;
            return ERROR_AUTHENTICATE;
        }

        @Override
        public String getCurrentUserName() {
            return currentUser == null ? "" : currentUser.getUserName();
        }

        @Override
        public String getCurrentUserID() {
            return currentUser == null ? "" : currentUser.getUserID();
        }

        @Override
        public String getCurrentUserOperationAuthority() {
            return currentUser == null ? "" : currentUser.getOperationAuthority();
        }

        @Override
        public int getCurrentUserEnableSettingFlag() {
            return currentUser == null ? 1 : currentUser.getEnableSettingFlag();
        }

        @Override
        public int reloadUserData() {
            return userAccounts.isEmpty() ? ERROR_USERDATANOTREADY : ERROR_SUCCESS;
        }

        @Override
        public void logout() {
            currentUser = null;
        }

        @Override
        public boolean existAdministratorUserWithNFC() {
            // The stand-in holds no NFC cards.
            return false;
        }

        @Override
        public boolean existAdministratorUserWithPassword() {
            for (UserAccountInfo account : userAccounts) {
                if (account.getEnableSettingFlag() == SETTING_USER && account.getPassword() != null && !account.getPassword().isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean verifySameLoginUser() {
            // True while the logged-in user still stands, unchanged, among the accounts.
            if (currentUser == null) return false;
            for (UserAccountInfo account : userAccounts) {
                if (account.getUserID().equals(currentUser.getUserID()) && account.getPassword().equals(currentUser.getPassword())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean renewUserAccounts(List<UserAccountInfo> accounts, IUpdateResultCallback callback) throws RemoteException {
            userAccounts = accounts == null ? new ArrayList<>() : new ArrayList<>(accounts);
            if (callback != null) {
                callback.onUpdateResult(true);
            }
            return true;
        }

        @Override
        public List<UserAccountInfo> getUserAccounts() {
            return new ArrayList<>(userAccounts);
        }

        @Override
        public int setAuthenticateMode(String password, int authMode) {
            if (!isAdministratorPassword(password)) return ERROR_AUTHENTICATE;
            authenticateMode = authMode;
            return ERROR_SUCCESS;
        }

        @Override
        public int setAuthenticateModeForSettingUser(int authMode) {
            if (!isSettingUser()) return ERROR_AUTHENTICATE;
            authenticateMode = authMode;
            return ERROR_SUCCESS;
        }

        @Override
        public int getAuthenticateMode() {
            return authenticateMode;
        }

        @Override
        public int setLoginNFCTechnologies(int settingNFCTech) {
            loginNFCTechnologies = settingNFCTech;
            return ERROR_SUCCESS;
        }

        @Override
        public int getLoginNFCTechnologies() {
            return loginNFCTechnologies;
        }
    };

    private boolean isAdministratorPassword(String password) {
        return administratorPassword.equals(password == null ? "" : password);
    }

    private boolean isSettingUser() {
        return currentUser != null && currentUser.getEnableSettingFlag() == SETTING_USER;
    }

    private boolean isUserCountOver() {
        return maxCountOfUserPassword != 0 && currentCountOfUserPassword >= maxCountOfUserPassword;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
