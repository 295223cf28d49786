/*
 * Wraps a remote authentication service so that callers get plain int, String, boolean or List
 * results instead of exceptions. Each wrapper method forwards exactly one call to the interface
 * stored by setServiceInterface. If that call throws, it logs the error and returns a fallback:
 * ERROR_SERVICEACCESSERROR for int results, an empty string for user details, false for boolean
 * queries and null for the account list. setServiceInterface has to be called first, and it also
 * asks the service to reset both the administrator and user password failure counters. userLogin
 * is the only method that checks its input locally; every other argument goes to the service
 * unchanged.
 */
package jp.dradania.ht.authenticatelibrary;

import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import jp.dradania.ht.activeauthenticate.IAuthenticateService;
import jp.dradania.ht.activeauthenticate.IUpdateResultCallback;
import jp.dradania.ht.activeauthenticateuser.UserAccountInfo;

/**
 * 認証ライブラリ
 */
public class AuthenticateLibrary {
    // このクラスのタグ名称
    private final String TAG = "AuthenticateLib"; //$NON-NLS-1$

    /**
     * These are status codes: 0 means success and failures use 1001 to 1007. Int wrappers pass the
     * service's value through unchanged, so this class itself only produces ERROR_EMPTYPASSWORD
     * and ERROR_SERVICEACCESSERROR. The constants are boxed Integers, and assigning one to an int
     * local unboxes it; for example, ERROR_SERVICEACCESSERROR becomes 1007.
     */
    public static final Integer ERROR_SUCCESS = 0;
    public static final Integer ERROR_AUTHENTICATE = 1001;
    public static final Integer ERROR_EMPTYPASSWORD = 1002;
    public static final Integer ERROR_ERRORCOUNTOVER = 1003;
    public static final Integer ERROR_PARAMETER = 1004;
    public static final Integer ERROR_USERDATANOTREADY = 1005;
    public static final Integer ERROR_EMMACCESSERROR = 1006;
    public static final Integer ERROR_SERVICEACCESSERROR = 1007;

    /**
     * Until setServiceInterface runs, this is null. Any wrapper called before then throws
     * NullPointerException inside its try block, and the generic Exception catch turns that into
     * the method's fallback result.
     */
    private IAuthenticateService serviceIf = null;


    public AuthenticateLibrary() {
        serviceIf = null;
    }

    /**
     * IAuthenticateServiceを設定
     */
    public void setServiceInterface(IAuthenticateService service) {
        serviceIf = service;

        // Attaching a service immediately resets both failure counters on it. The two reset
        // results are ignored, and a RemoteException is only logged, so the new interface stays
        // stored either way.
        try {
            serviceIf.resetCurrentCountOfAdministratorPassword();
            serviceIf.resetCurrentCountOfUserPassword();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "setServiceInterface:" + e.getMessage());
        }
    }


    /**
     * 管理者パスワード認証の有効/無効設定
     */
    public int setEnableAdministratorAuthentication(final String administratorPassword, final boolean enable) {
        // The result starts at ERROR_SERVICEACCESSERROR (1007) so that a throwing call leaves it
        // as the answer; a successful call overwrites it with the service's code. Every int
        // wrapper below uses this same pattern.
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // The administrator password and the flag are forwarded as given; this wrapper does
            // not check the password for null or emptiness.
            result = serviceIf.setEnableAdministratorAuthentication(administratorPassword, enable);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setEnableAdministratorAuthentication:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e("servicecall", "setEnableAdministratorAuthentication:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * 管理者パスワード認証の有効/無効設定（設定アプリ専用）
     */
    public int setEnableAdministratorAuthenticationForSettingUser(final boolean enable) {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // This variant takes no administrator password, and the wrapper adds no check of its
            // own before forwarding the flag.
            result = serviceIf.setEnableAdministratorAuthenticationForSettingUser(enable);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setEnableAdministratorAuthenticationForSettingUser:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "setEnableAdministratorAuthenticationForSettingUser:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * 管理者パスワード認証の有効/無効取得
     */
    public int getEnableAdministratorAuthentication() {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // The returned value is whatever int the service reports; a failed call yields 1007
            // instead.
            result = serviceIf.getEnableAdministratorAuthentication();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getEnableAdministratorAuthentication:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getEnableAdministratorAuthentication:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }


    /**
     * 管理者パスワード設定の有無を取得
     */
    public int getQueryAdministratorPassword() {
        int result = ERROR_SERVICEACCESSERROR;

        try {
            // Reports whether an administrator password exists as an int code from the service,
            // not a boolean; 1007 means the call itself failed.
            result = serviceIf.getQueryAdministratorPassword();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getQueryAdministratorPassword:" + ex.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "getQueryAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }


    /**
     * 管理者パスワードの設定・変更
     */
    public int setAdministratorPassword(final String oldPassword, final String newPassword) {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // Both old and new passwords are forwarded unchecked, so null or empty strings reach
            // the service.
            result = serviceIf.setAdministratorPassword(oldPassword, newPassword);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "setAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }


    /**
     * 管理者パスワードの設定・変更（設定アプリ専用）
     */
    public int setAdministratorPasswordForSettingUser(final String newPassword) {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // Only the new password is sent; unlike setAdministratorPassword, no old password is
            // supplied.
            result = serviceIf.setAdministratorPasswordForSettingUser(newPassword);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setAdministratorPasswordForSettingUser:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "setAdministratorPasswordForSettingUser:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }


    /**
     * 管理者パスワードの照合
     */
    public int verifyAdministratorPassword(final String password) {
        int result = ERROR_SERVICEACCESSERROR;

        try {
            // Unlike userLogin, there is no empty-password shortcut here, so a null or empty
            // password is sent to the service.
            result = serviceIf.verifyAdministratorPassword(password);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "verifyAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "verifyAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }

    /**
     * 管理者パスワード認証最大許容エラー回数を指定
     */
    public int setMaxCountOfAdministratorPassword(final String administratorPassword, final int newErrorCount) {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // newErrorCount is not range-checked here; zero or negative counts are forwarded as
            // they are.
            result = serviceIf.setMaxCountOfAdministratorPassword(administratorPassword, newErrorCount);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setMaxCountOfAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "setMaxCountOfAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }

    /**
     * 管理者パスワード認証最大許容エラー回数を指定（設定アプリ専用）
     */
    public int setMaxCountOfAdministratorPasswordForSettingUser(final int newErrorCount) {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // This variant is the same as setMaxCountOfAdministratorPassword but without the
            // administrator password argument.
            result = serviceIf.setMaxCountOfAdministratorPasswordForSettingUser(newErrorCount);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setMaxCountOfAdministratorPasswordForSettingUser:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "setMaxCountOfAdministratorPasswordForSettingUser:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }

    /**
     * 管理者パスワード認証最大許容エラー回数を取得
     */
    public int getMaxCountOfAdministratorPassword() {
        int result = ERROR_SERVICEACCESSERROR;

        try {
            // The returned value is the service's configured maximum, or 1007 if the call failed.
            result = serviceIf.getMaxCountOfAdministratorPassword();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getMaxCountOfAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getMaxCountOfAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }

    /**
     * ユーザパスワード認証最大許容エラー回数を取得
     */
    public int getMaxCountOfUserPassword() {
        int result = ERROR_SERVICEACCESSERROR;

        try {
            // This is the user-side counterpart of getMaxCountOfAdministratorPassword, with the
            // same 1007 fallback.
            result = serviceIf.getMaxCountOfUserPassword();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getMaxCountOfUserPassword:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getMaxCountOfUserPassword:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }


    /**
     * UserPasswordの照合
     */
    public int verifyUserPassword(final String password) {
        int result = ERROR_SERVICEACCESSERROR;

        try {
            // This only verifies the password through the service; a null or empty password is
            // still forwarded, which differs from userLogin.
            result = serviceIf.verifyUserPassword(password);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "verifyUserPassword:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "verifyUserPassword:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }


    /**
     * ユーザ認証
     */
    public int userLogin(final String password) {
        int result = ERROR_SERVICEACCESSERROR;

        // A null or zero-length password returns ERROR_EMPTYPASSWORD (1002) without contacting the
        // service. For example, userLogin("") gives 1002 even before any service is set, while " "
        // has length 1 and is passed on.
        if (password == null || password.length() < 1) {
            Log.e(TAG, "userLogin returns parameter error.");
            return ERROR_EMPTYPASSWORD;
        }

        try {
            // This is only reached with a non-empty password; the result is the service's code, or
            // 1007 if the call throws.
            result = serviceIf.userLogin(password);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "userLogin:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "userLogin:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }


    /**
     * ログイン中ユーザのユーザ名を取得
     */
    public String getCurrentUserName() {
        try {
            // The service's string is returned directly, so a null from the service reaches the
            // caller as null. The empty string below appears only when the call throws.
            return serviceIf.getCurrentUserName();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getCurrentUserName:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getCurrentUserName:" + ex.getMessage()); //$NON-NLS-1$
        }

        return "";
    }

    /**
     * ログイン中ユーザのユーザIDを取得
     */
    public String getCurrentUserID() {
        try {
            // This uses the same fallback scheme as getCurrentUserName: the service value on
            // success, an empty string on failure.
            return serviceIf.getCurrentUserID();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getCurrentUserID:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getCurrentUserID:" + ex.getMessage()); //$NON-NLS-1$
        }

        return "";
    }

    /**
     * ログイン中ユーザの権限を取得
     */
    public String getCurrentUserOperationAuthority() {
        try {
            // The authority is returned as the service's string; this class neither parses nor
            // interprets it.
            return serviceIf.getCurrentUserOperationAuthority();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getCurrentUserOperationAuthority:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getCurrentUserOperationAuthority:" + ex.getMessage()); //$NON-NLS-1$
        }

        return "";
    }

    /**
     * 設定許可フラグを取得する
     */
    public int getCurrentUserEnableSettingFlag() {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // The flag comes back as an int from the service; 1007 signals that the call failed
            // rather than a flag value.
            result = serviceIf.getCurrentUserEnableSettingFlag();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getCurrentUserEnableSettingFlag:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getCurrentUserEnableSettingFlag:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }


    /**
     * ロード中のユーザデータを再読み込みする。
     */
    public int reloadUserData() {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // The reload happens entirely on the service side; the returned int is its status
            // code.
            result = serviceIf.reloadUserData();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "reloadUserData:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "reloadUserData:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }


    /**
     * 現時点でのユーザパスワードフェイル回数
     */
    public int getCurrentCountOfUserPassword() {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // The failure count is read from the service, so it reflects resets made through
            // setServiceInterface or resetCurrentCountOfUserPassword.
            result = serviceIf.getCurrentCountOfUserPassword();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getCurrentCountOfUserPassword:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getCurrentCountOfUserPassword:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * 現時点での管理者パスワードフェイル回数
     */
    public int getCurrentCountOfAdministratorPassword() {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            result = serviceIf.getCurrentCountOfAdministratorPassword();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getCurrentCountOfAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getCurrentCountOfAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }


    /**
     * 現時点の管理者パスワードフェイル回数をリセット
     */
    public int resetCurrentCountOfAdministratorPassword() {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // This is the same call setServiceInterface makes on attach, but here its status code
            // is returned to the caller.
            result = serviceIf.resetCurrentCountOfAdministratorPassword();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "resetCurrentCountOfAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "resetCurrentCountOfAdministratorPassword:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * 現時点のユーザーパスワードフェイル回数をリセット
     */
    public int resetCurrentCountOfUserPassword() {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // This is the user-side counterpart of the administrator reset, with the same 1007
            // fallback.
            result = serviceIf.resetCurrentCountOfUserPassword();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "resetCurrentCountOfUserPassword:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "resetCurrentCountOfUserPassword:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }


    /**
     * 管理者ユーザがNFCカードが使用可能かどうか問い合わせし、結果を返す。
     */
    public boolean existAdministratorUserWithNFC() {
        try {
            // The fallback is false, so a failed call returns the same value as a service
            // answering false.
            return serviceIf.existAdministratorUserWithNFC();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "existAdministratorUserWithNFC:" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "existAdministratorUserWithNFC:" + e.getMessage());
        }

        return false;
    }

    /**
     * 管理者ユーザがパスワードを設定しているかどうか問い合わせし、結果を返す。
     */
    public boolean existAdministratorUserWithPassword() {
        try {
            // This uses the same false fallback as existAdministratorUserWithNFC.
            return serviceIf.existAdministratorUserWithPassword();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "existAdministratorUserWithPassword:" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "existAdministratorUserWithPassword:" + e.getMessage());
        }

        return false;
    }


    /**
     * ユーザのログイン状態と同じかどうか問い合わせし、結果を返す。
     */
    public boolean verifySameLoginUser() {
        try {
            // If the call throws, false is returned, exactly as if the service had reported a
            // different login user.
            return serviceIf.verifySameLoginUser();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "verifySameLoginUser:" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "verifySameLoginUser:" + e.getMessage());
        }

        return false;
    }

    /**
     * 管理者認証ALS連動設定（設定アプリ専用）
     */
    public int setAdministratorAuthenticationLinkWithALSForSettingUser(final boolean enable) {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // This variant takes no administrator password; the enable flag is forwarded
            // unchecked.
            result = serviceIf.setAdministratorAuthenticationLinkWithALSForSettingUser(enable);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setAdministratorAuthenticationLinkWithALSForSettingUser:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "setAdministratorAuthenticationLinkWithALSForSettingUser:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * 管理者認証ALS連動設定
     */
    public int setAdministratorAuthenticationLinkWithALS(final String administratorPassword, final boolean enable) {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // The administrator password and flag are passed straight through to the service.
            result = serviceIf.setAdministratorAuthenticationLinkWithALS(administratorPassword, enable);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setAdministratorAuthenticationLinkWithALS:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e("servicecall", "setAdministratorAuthenticationLinkWithALS:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * 管理者認証ALS連動設定状態を取得
     */
    public int getAdministratorAuthenticationLinkWithALS() {
        int result = ERROR_SERVICEACCESSERROR;
        try {
            // The link setting comes back as the service's int code, or 1007 on failure.
            result = serviceIf.getAdministratorAuthenticationLinkWithALS();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getAdministratorAuthenticationLinkWithALS:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getAdministratorAuthenticationLinkWithALS:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }



    /**
     * ログアウト
     */
    public void logout() {
        try {
            // No result is returned and a failure is only logged, so the caller cannot tell
            // whether the logout reached the service.
            serviceIf.logout();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "logout:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "logout:" + ex.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * ユーザ情報更新関数
     */
    public boolean renewUserAccounts(final List<UserAccountInfo> userAccounts, final IUpdateResultCallback callback) {
        // This stays false if the service call throws.
        boolean result = false;

        try {
            // The callback travels with the call as a Binder object, so the service side can call
            // onUpdateResult on it; this class never invokes it itself. The boolean returned here
            // is the service's immediate answer to the call.
            result = serviceIf.renewUserAccounts(userAccounts, callback);
            Log.e(TAG, "renewUserAccounts:" + result);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "renewUserAccounts:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "renewUserAccounts:" + ex.getMessage());
        }
        return result;
    }


    /**
     * ユーザ情報取得関数
     */
    public List<UserAccountInfo> getUserAccounts() {
        // Null, rather than an empty list, is the failure value, so callers need a null check
        // before iterating.
        List<UserAccountInfo> result = null;

        try {
            result = serviceIf.getUserAccounts();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getUserAccounts:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getUserAccounts:" + ex.getMessage());
        }

        return result;
    }

    /**
     * ユーザパスワード認証最大許容エラー回数の変更
     */
    public int setMaxCountOfUserPassword(final String administratorPassword, final int newErrorCount) {
        int result = ERROR_SERVICEACCESSERROR;

        try {
            // The administrator password and new count are forwarded without local validation.
            result = serviceIf.setMaxCountOfUserPassword(administratorPassword, newErrorCount);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setMaxCountOfUserPassword:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "setMaxCountOfUserPassword:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }


    /**
     * ユーザパスワード認証最大許容エラー回数の変更（設定アプリ専用）
     */
    public int setMaxCountOfUserPasswordForSettingUser(final int newErrorCount) {
        int result = ERROR_SERVICEACCESSERROR;

        try {
            // This variant takes no administrator password, and the count is not range-checked
            // here.
            result = serviceIf.setMaxCountOfUserPasswordForSettingUser(newErrorCount);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setMaxCountOfUserPasswordForSettingUser:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "setMaxCountOfUserPasswordForSettingUser:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }

    /**
     * 認証方式を設定
     */
    public int setAuthenticateMode(final String administratorPassword, int authMode) {
        int result = ERROR_SERVICEACCESSERROR;

        try {
            // authMode is a raw int passed through unchecked; this class defines no mode constants
            // for it.
            result = serviceIf.setAuthenticateMode(administratorPassword, authMode);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setAuthenticateMode:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "setAuthenticateMode:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }


    /**
     * 認証方式を設定（設定アプリ専用）
     */
    public int setAuthenticateModeForSettingUser(int authMode) {
        int result = ERROR_SERVICEACCESSERROR;

        try {
            // This is the same as setAuthenticateMode but without the administrator password
            // argument.
            result = serviceIf.setAuthenticateModeForSettingUser(authMode);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setAuthenticateModeForSettingUser:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "setAuthenticateModeForSettingUser:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }


    /**
     * 認証方式を取得
     */
    public int getAuthenticateMode() {
        int result = ERROR_SERVICEACCESSERROR;

        try {
            // The service's mode value is returned unchanged, or 1007 if the call failed.
            result = serviceIf.getAuthenticateMode();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getAuthenticateMode:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getAuthenticateMode:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;

    }


    /**
     * NFC認証時のデバイスのNFC設定をセットする。
     *
     * @param settingNFCTech ユーザ設定上のNFC設定
     * @return 結果
     */
    public int setLoginNFCTechnologies(int settingNFCTech) {
        int result = ERROR_SERVICEACCESSERROR;

        try {
            // settingNFCTech is forwarded as a raw int, and the status code comes from the
            // service.
            result = serviceIf.setLoginNFCTechnologies(settingNFCTech);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setLoginNFCTechnologies:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "setLoginNFCTechnologies:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * ログイン時に必要な端末のNFC設定を取得する。
     *
     * @return 必要な設定
     */
    public int getLoginNFCTechnologies() {
        int result = ERROR_SERVICEACCESSERROR;

        try {
            // The returned int is the service's NFC setting, or 1007 when the call throws.
            result = serviceIf.getLoginNFCTechnologies();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getLoginNFCTechnologies:" + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.e(TAG, "getLoginNFCTechnologies:" + ex.getMessage()); //$NON-NLS-1$
        }

        return result;
    }

}
