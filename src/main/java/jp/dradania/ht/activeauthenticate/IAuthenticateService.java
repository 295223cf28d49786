/*
 * Defines the Binder contract between a client and the authentication service and carries each
 * call between processes. On the client, Stub.asInterface returns either the local Stub object or
 * a Proxy. Each Proxy method writes the interface token and its arguments into a pooled Parcel,
 * sends them under a numbered transaction code, then reads an exception header and the result from
 * the reply. On the service, Stub.onTransact checks the token, reads the arguments in the same
 * order, calls the abstract method the service implements, and writes the header and result back.
 * Both halves must keep the transaction codes and the argument order identical.
 */
package jp.dradania.ht.activeauthenticate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import jp.dradania.ht.activeauthenticateuser.UserAccountInfo;

/**
 * Binder interface of the authentication app's AuthenticateService, which keeps the administrator
 * policy and the user accounts. AuthenticateLibrary makes every call through it.
 */
public interface IAuthenticateService extends IInterface {
    /**
     * Setters come in pairs. This form sends administratorPassword as the first string of the
     * parcel, ahead of the new value, while its ForSettingUser partner sends only the value. Each
     * returns whatever int the service writes, which the proxy passes through unchanged. Example:
     * setEnableAdministratorAuthentication("pw", true) puts the token, "pw" and 1 into the parcel
     * under code 1.
     */
    int setEnableAdministratorAuthentication(String administratorPassword, boolean enable) throws RemoteException;
    int setEnableAdministratorAuthenticationForSettingUser(boolean enable) throws RemoteException;
    /**
     * Getters like this one return an int rather than a boolean, and neither side maps the number,
     * so its meaning rests entirely on the service implementation.
     */
    int getEnableAdministratorAuthentication() throws RemoteException;
    int getQueryAdministratorPassword() throws RemoteException;
    int setAdministratorPassword(String oldPassword, String newPassword) throws RemoteException;
    int setAdministratorPasswordForSettingUser(String newPassword) throws RemoteException;
    /**
     * verifyAdministratorPassword and verifyUserPassword send the candidate password as a parcel
     * string to the service and get back an int status.
     */
    int verifyAdministratorPassword(String password) throws RemoteException;
    int setMaxCountOfAdministratorPassword(String administratorPassword, int newErrorCount) throws RemoteException;
    int setMaxCountOfAdministratorPasswordForSettingUser(int newErrorCount) throws RemoteException;
    int getMaxCountOfAdministratorPassword() throws RemoteException;
    /**
     * The count getters and resets take no arguments, so the data parcel for them holds only the
     * interface token.
     */
    int getCurrentCountOfAdministratorPassword() throws RemoteException;
    int resetCurrentCountOfAdministratorPassword() throws RemoteException;
    int setAdministratorAuthenticationLinkWithALS(String administratorPassword, boolean enable) throws RemoteException;
    int setAdministratorAuthenticationLinkWithALSForSettingUser(boolean enable) throws RemoteException;
    int getAdministratorAuthenticationLinkWithALS() throws RemoteException;
    int setMaxCountOfUserPassword(String administratorPassword, int newErrorCount) throws RemoteException;
    int setMaxCountOfUserPasswordForSettingUser(int newErrorCount) throws RemoteException;
    int getMaxCountOfUserPassword() throws RemoteException;
    int getCurrentCountOfUserPassword() throws RemoteException;
    int resetCurrentCountOfUserPassword() throws RemoteException;
    int verifyUserPassword(String password) throws RemoteException;
    /**
     * userLogin has the same wire shape as verifyUserPassword (one string out, one int back) but
     * travels under its own transaction code, so the service can handle the two differently.
     */
    int userLogin(String password) throws RemoteException;
    /**
     * The three current-user getters return strings read with readString, so a null written by the
     * service reaches the caller as null.
     */
    String getCurrentUserName() throws RemoteException;
    String getCurrentUserID() throws RemoteException;
    String getCurrentUserOperationAuthority() throws RemoteException;
    int getCurrentUserEnableSettingFlag() throws RemoteException;
    int reloadUserData() throws RemoteException;
    /**
     * logout returns nothing, yet the call is still synchronous. The reply carries only the
     * exception header, which the proxy reads so that a service-side exception still reaches the
     * caller.
     */
    void logout() throws RemoteException;
    /**
     * Boolean results cross the process boundary as an int, 1 for true and 0 for false, and any
     * nonzero int is read back as true.
     */
    boolean existAdministratorUserWithNFC() throws RemoteException;
    boolean existAdministratorUserWithPassword() throws RemoteException;
    boolean verifySameLoginUser() throws RemoteException;
    /**
     * renewUserAccounts passes the accounts as a typed list and the callback as a binder object.
     * The service can therefore call into the caller's process through IUpdateResultCallback,
     * independently of the boolean this call returns.
     */
    boolean renewUserAccounts(List<UserAccountInfo> userAccounts, IUpdateResultCallback callback) throws RemoteException;
    /**
     * Through a Proxy, each call builds a fresh list from the reply parcel, so a caller's changes
     * to it stay local. In the same process, the list object the Stub implementation returns is
     * handed over directly.
     */
    List<UserAccountInfo> getUserAccounts() throws RemoteException;
    int setAuthenticateMode(String administratorPassword, int authMode) throws RemoteException;
    int setAuthenticateModeForSettingUser(int authMode) throws RemoteException;
    int getAuthenticateMode() throws RemoteException;
    /**
     * setLoginNFCTechnologies has no password-taking twin; it sends a single int and returns the
     * service's int.
     */
    int setLoginNFCTechnologies(int settingNFCTech) throws RemoteException;
    int getLoginNFCTechnologies() throws RemoteException;

    /**
     * This is the service-side base. A service extends Stub and implements the interface methods,
     * and incoming transactions reach those methods through onTransact. Remote calls arrive on the
     * service process's binder threads, so several implementations may run at the same time.
     */
    public static abstract class Stub extends Binder implements IAuthenticateService {
        /**
         * The proxy writes this string as the interface token and enforceInterface checks it on
         * receipt, so both sides must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "jp.dradania.ht.activeauthenticate.IAuthenticateService";
        /**
         * Transaction codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and number
         * the methods in declaration order. Proxy and onTransact share these constants, so
         * renumbering keeps both halves of this class in step. However, a process that still sends
         * the old numbers would reach a different method with a mismatched argument layout.
         */
        static final int TRANSACTION_setEnableAdministratorAuthentication = 1;
        static final int TRANSACTION_setEnableAdministratorAuthenticationForSettingUser = 2;
        static final int TRANSACTION_getEnableAdministratorAuthentication = 3;
        static final int TRANSACTION_getQueryAdministratorPassword = 4;
        static final int TRANSACTION_setAdministratorPassword = 5;
        static final int TRANSACTION_setAdministratorPasswordForSettingUser = 6;
        static final int TRANSACTION_verifyAdministratorPassword = 7;
        static final int TRANSACTION_setMaxCountOfAdministratorPassword = 8;
        static final int TRANSACTION_setMaxCountOfAdministratorPasswordForSettingUser = 9;
        static final int TRANSACTION_getMaxCountOfAdministratorPassword = 10;
        static final int TRANSACTION_getCurrentCountOfAdministratorPassword = 11;
        static final int TRANSACTION_resetCurrentCountOfAdministratorPassword = 12;
        static final int TRANSACTION_setAdministratorAuthenticationLinkWithALS = 13;
        static final int TRANSACTION_setAdministratorAuthenticationLinkWithALSForSettingUser = 14;
        static final int TRANSACTION_getAdministratorAuthenticationLinkWithALS = 15;
        static final int TRANSACTION_setMaxCountOfUserPassword = 16;
        static final int TRANSACTION_setMaxCountOfUserPasswordForSettingUser = 17;
        static final int TRANSACTION_getMaxCountOfUserPassword = 18;
        static final int TRANSACTION_getCurrentCountOfUserPassword = 19;
        static final int TRANSACTION_resetCurrentCountOfUserPassword = 20;
        static final int TRANSACTION_verifyUserPassword = 21;
        static final int TRANSACTION_userLogin = 22;
        static final int TRANSACTION_getCurrentUserName = 23;
        static final int TRANSACTION_getCurrentUserID = 24;
        static final int TRANSACTION_getCurrentUserOperationAuthority = 25;
        static final int TRANSACTION_getCurrentUserEnableSettingFlag = 26;
        static final int TRANSACTION_reloadUserData = 27;
        static final int TRANSACTION_logout = 28;
        static final int TRANSACTION_existAdministratorUserWithNFC = 29;
        static final int TRANSACTION_existAdministratorUserWithPassword = 30;
        static final int TRANSACTION_verifySameLoginUser = 31;
        /**
         * renewUserAccounts is the only transaction whose request carries a binder object and a
         * typed list.
         */
        static final int TRANSACTION_renewUserAccounts = 32;
        static final int TRANSACTION_getUserAccounts = 33;
        static final int TRANSACTION_setAuthenticateMode = 34;
        static final int TRANSACTION_setAuthenticateModeForSettingUser = 35;
        static final int TRANSACTION_getAuthenticateMode = 36;
        static final int TRANSACTION_setLoginNFCTechnologies = 37;
        /**
         * 38 is the highest code, so a new method needs the next unused number for existing codes
         * to keep their meaning.
         */
        static final int TRANSACTION_getLoginNFCTechnologies = 38;

        /**
         * attachInterface records this object under DESCRIPTOR, which lets queryLocalInterface in
         * asInterface find it when client and service share a process. Without it, every caller
         * would go through a Proxy even locally.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Converts an IBinder into this interface; callers use the result the same way whether it
         * is the local object or a Proxy.
         */
        public static IAuthenticateService asInterface(IBinder binder) {
            // A null binder gives null rather than a Proxy wrapping nothing, so callers must check
            // the result before calling through it.
            if (binder == null) return null;

            // queryLocalInterface returns non-null only for an object on which attachInterface was
            // called with this exact descriptor, as the Stub constructor does.
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the local object is returned directly; otherwise calls go
            // through a Proxy wrapping the binder.
            if (iinterface == null || !(iinterface instanceof IAuthenticateService)) {
                return new Proxy(binder);
            } else {
                // The instanceof test above guarantees this cast succeeds. Calls on the result
                // then skip parcels entirely, passing arguments and results by reference.
                return (IAuthenticateService) iinterface;
            }
        }

        /**
         * Every case follows one pattern: enforce the token, read the arguments in exactly the
         * order the matching Proxy method wrote them, call the implementation, then write the
         * no-exception header followed by the result. Returning true tells the Binder framework
         * the code was handled. If the implementation throws, the header and result are never
         * written here and the exception leaves onTransact.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's own code for asking a binder its
                // interface name. It is answered before any token check and writes only the
                // descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setEnableAdministratorAuthentication: {
                    // enforceInterface reads the token the Proxy wrote first and throws
                    // SecurityException if it does not match DESCRIPTOR. It has to run before any
                    // argument is read, or the read position would be off.
                    data.enforceInterface(DESCRIPTOR);
                    String administratorPassword = data.readString();
                    // Booleans arrive as ints and any nonzero value counts as true, so 1 and, for
                    // example, 2 both give enable = true; only 0 gives false.
                    boolean enable = (0 != data.readInt());
                    int result = setEnableAdministratorAuthentication(administratorPassword, enable);
                    // The header must precede the result because the Proxy calls readException
                    // before readInt; writing the result first would make the proxy misread it as
                    // a header.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setEnableAdministratorAuthenticationForSettingUser: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = (0 != data.readInt());
                    int result = setEnableAdministratorAuthenticationForSettingUser(enable);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getEnableAdministratorAuthentication: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getEnableAdministratorAuthentication();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getQueryAdministratorPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getQueryAdministratorPassword();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Arguments are read in the order written by Proxy.setAdministratorPassword,
                // oldPassword first and then newPassword. Swapping the order on one side only
                // would pass each value into the other's parameter.
                case TRANSACTION_setAdministratorPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    String oldPassword = data.readString();
                    String newPassword = data.readString();
                    int result = setAdministratorPassword(oldPassword, newPassword);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAdministratorPasswordForSettingUser: {
                    data.enforceInterface(DESCRIPTOR);
                    String newPassword = data.readString();
                    int result = setAdministratorPasswordForSettingUser(newPassword);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_verifyAdministratorPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    String password = data.readString();
                    int result = verifyAdministratorPassword(password);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMaxCountOfAdministratorPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    String administratorPassword = data.readString();
                    // newErrorCount goes to the implementation as received. No range check happens
                    // at this layer, so zero or negative values reach the service unchanged.
                    int newErrorCount = data.readInt();
                    int result = setMaxCountOfAdministratorPassword(administratorPassword, newErrorCount);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMaxCountOfAdministratorPasswordForSettingUser: {
                    data.enforceInterface(DESCRIPTOR);
                    int newErrorCount = data.readInt();
                    int result = setMaxCountOfAdministratorPasswordForSettingUser(newErrorCount);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getMaxCountOfAdministratorPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getMaxCountOfAdministratorPassword();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getCurrentCountOfAdministratorPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getCurrentCountOfAdministratorPassword();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_resetCurrentCountOfAdministratorPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = resetCurrentCountOfAdministratorPassword();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAdministratorAuthenticationLinkWithALS: {
                    data.enforceInterface(DESCRIPTOR);
                    String administratorPassword = data.readString();
                    boolean enable = (0 != data.readInt());
                    int result = setAdministratorAuthenticationLinkWithALS(administratorPassword, enable);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAdministratorAuthenticationLinkWithALSForSettingUser: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = (0 != data.readInt());
                    int result = setAdministratorAuthenticationLinkWithALSForSettingUser(enable);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getAdministratorAuthenticationLinkWithALS: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getAdministratorAuthenticationLinkWithALS();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMaxCountOfUserPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    String administratorPassword = data.readString();
                    int newErrorCount = data.readInt();
                    int result = setMaxCountOfUserPassword(administratorPassword, newErrorCount);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMaxCountOfUserPasswordForSettingUser: {
                    data.enforceInterface(DESCRIPTOR);
                    int newErrorCount = data.readInt();
                    int result = setMaxCountOfUserPasswordForSettingUser(newErrorCount);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getMaxCountOfUserPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getMaxCountOfUserPassword();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getCurrentCountOfUserPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getCurrentCountOfUserPassword();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_resetCurrentCountOfUserPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = resetCurrentCountOfUserPassword();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_verifyUserPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    String password = data.readString();
                    int result = verifyUserPassword(password);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_userLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    String password = data.readString();
                    int result = userLogin(password);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getCurrentUserName: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getCurrentUserName();
                    reply.writeNoException();
                    // writeString accepts null, so a null name from the implementation reaches the
                    // Proxy as null rather than failing here.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getCurrentUserID: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getCurrentUserID();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getCurrentUserOperationAuthority: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getCurrentUserOperationAuthority();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getCurrentUserEnableSettingFlag: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getCurrentUserEnableSettingFlag();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_reloadUserData: {
                    data.enforceInterface(DESCRIPTOR);
                    // The Proxy waits on this call, so whatever work the implementation does
                    // finishes before the reply is sent.
                    int result = reloadUserData();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(DESCRIPTOR);
                    logout();
                    // Only the header is written. The Proxy reads nothing after readException, so
                    // adding a result here would need a matching read there.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_existAdministratorUserWithNFC: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = existAdministratorUserWithNFC();
                    reply.writeNoException();
                    // Booleans are written as 1 or 0, matching the Proxy's nonzero test.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_existAdministratorUserWithPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = existAdministratorUserWithPassword();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_verifySameLoginUser: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = verifySameLoginUser();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_renewUserAccounts: {
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList rebuilds each entry through UserAccountInfo.CREATOR. A
                    // list the Proxy wrote as null (count -1) comes back as null, and an empty
                    // list comes back as an empty ArrayList, so the implementation must handle
                    // both.
                    List<UserAccountInfo> userAccounts = data.createTypedArrayList(UserAccountInfo.CREATOR);
                    // readStrongBinder returns the caller's callback binder, or null if the Proxy
                    // was given no callback. IUpdateResultCallback.Stub.asInterface wraps it into
                    // a callable object that may live in another process.
                    IUpdateResultCallback callback = IUpdateResultCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = renewUserAccounts(userAccounts, callback);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUserAccounts: {
                    data.enforceInterface(DESCRIPTOR);
                    List<UserAccountInfo> result = getUserAccounts();
                    reply.writeNoException();
                    // writeTypedList writes the list size and then each entry. A null result is
                    // written as size -1, which the Proxy's createTypedArrayList turns back into
                    // null.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_setAuthenticateMode: {
                    data.enforceInterface(DESCRIPTOR);
                    String administratorPassword = data.readString();
                    int authMode = data.readInt();
                    // authMode is passed through as a raw int; this layer checks neither the
                    // password nor the mode value.
                    int result = setAuthenticateMode(administratorPassword, authMode);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAuthenticateModeForSettingUser: {
                    data.enforceInterface(DESCRIPTOR);
                    int authMode = data.readInt();
                    int result = setAuthenticateModeForSettingUser(authMode);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getAuthenticateMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getAuthenticateMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setLoginNFCTechnologies: {
                    data.enforceInterface(DESCRIPTOR);
                    int settingNFCTech = data.readInt();
                    int result = setLoginNFCTechnologies(settingNFCTech);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getLoginNFCTechnologies: {
                    // This is the last case. A new transaction needs a case here plus a Proxy
                    // method that uses the same code and argument order.
                    data.enforceInterface(DESCRIPTOR);
                    int result = getLoginNFCTechnologies();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Codes not listed here, including the framework's own codes, fall through to
                    // Binder.onTransact, which returns false for codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            // Returning this lets a Stub be handed to any API that expects an IBinder, such as
            // writeStrongBinder.
            return this;
        }

        /**
         * This is the client side used when the service lives in another process: each method
         * marshals its arguments, blocks on transact and unmarshals the reply. It holds no state
         * beyond the remote binder, and every call uses its own pair of parcels.
         */
        private static class Proxy implements IAuthenticateService {
            /**
             * Never reassigned after construction. If the service process dies, calls through it
             * throw RemoteException (DeadObjectException), and a new binder has to be obtained.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the Proxy, so passing this object on through
                // writeStrongBinder sends the service's own binder.
                return mRemote;
            }

            /**
             * Answers from the local constant without any transaction; it is not part of the
             * interface.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Trace for setEnableAdministratorAuthentication("pw", true): the data parcel holds
             * the token, "pw" and the int 1, and code 1 is sent. The reply holds the no-exception
             * header and the service's int, which is returned. Every Proxy method below follows
             * this shape, differing only in code and arguments.
             */
            @Override
            public int setEnableAdministratorAuthentication(String administratorPassword, boolean enable) throws RemoteException {
                // Parcels come from a shared pool and must be handed back with recycle, which the
                // finally block does on every path.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because onTransact's enforceInterface reads it before
                    // anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(administratorPassword);
                    // The boolean becomes 1 or 0, since the receiver decodes it with a nonzero
                    // test.
                    data.writeInt(enable ? 1 : 0);
                    // Flags 0 makes this a two-way call: the calling thread waits until the
                    // service's onTransact finishes. Calling it from a thread that must stay
                    // responsive, such as the UI thread, stalls that thread for the whole service
                    // call. A dead service makes transact throw RemoteException.
                    mRemote.transact(TRANSACTION_setEnableAdministratorAuthentication, data, reply, 0);
                    // readException consumes the header and, if the service side recorded an
                    // exception, rethrows it here before any result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setEnableAdministratorAuthenticationForSettingUser(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    mRemote.transact(TRANSACTION_setEnableAdministratorAuthenticationForSettingUser, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getEnableAdministratorAuthentication() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getEnableAdministratorAuthentication, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getQueryAdministratorPassword() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getQueryAdministratorPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setAdministratorPassword(String oldPassword, String newPassword) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // oldPassword is written before newPassword, the order onTransact reads them
                    // in.
                    data.writeString(oldPassword);
                    data.writeString(newPassword);
                    mRemote.transact(TRANSACTION_setAdministratorPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setAdministratorPasswordForSettingUser(String newPassword) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(newPassword);
                    mRemote.transact(TRANSACTION_setAdministratorPasswordForSettingUser, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int verifyAdministratorPassword(String password) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(password);
                    mRemote.transact(TRANSACTION_verifyAdministratorPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setMaxCountOfAdministratorPassword(String administratorPassword, int newErrorCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The password string precedes the count, matching the read order in
                    // onTransact; the count is sent without any check.
                    data.writeString(administratorPassword);
                    data.writeInt(newErrorCount);
                    mRemote.transact(TRANSACTION_setMaxCountOfAdministratorPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setMaxCountOfAdministratorPasswordForSettingUser(int newErrorCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(newErrorCount);
                    mRemote.transact(TRANSACTION_setMaxCountOfAdministratorPasswordForSettingUser, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMaxCountOfAdministratorPassword() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMaxCountOfAdministratorPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCurrentCountOfAdministratorPassword() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentCountOfAdministratorPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int resetCurrentCountOfAdministratorPassword() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_resetCurrentCountOfAdministratorPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setAdministratorAuthenticationLinkWithALS(String administratorPassword, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(administratorPassword);
                    data.writeInt(enable ? 1 : 0);
                    mRemote.transact(TRANSACTION_setAdministratorAuthenticationLinkWithALS, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setAdministratorAuthenticationLinkWithALSForSettingUser(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    mRemote.transact(TRANSACTION_setAdministratorAuthenticationLinkWithALSForSettingUser, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getAdministratorAuthenticationLinkWithALS() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAdministratorAuthenticationLinkWithALS, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setMaxCountOfUserPassword(String administratorPassword, int newErrorCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(administratorPassword);
                    data.writeInt(newErrorCount);
                    mRemote.transact(TRANSACTION_setMaxCountOfUserPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setMaxCountOfUserPasswordForSettingUser(int newErrorCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(newErrorCount);
                    mRemote.transact(TRANSACTION_setMaxCountOfUserPasswordForSettingUser, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMaxCountOfUserPassword() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMaxCountOfUserPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCurrentCountOfUserPassword() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentCountOfUserPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int resetCurrentCountOfUserPassword() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_resetCurrentCountOfUserPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int verifyUserPassword(String password) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(password);
                    mRemote.transact(TRANSACTION_verifyUserPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int userLogin(String password) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(password);
                    // Sent under code 22, not 21, so it reaches userLogin rather than
                    // verifyUserPassword even though the payload is identical.
                    mRemote.transact(TRANSACTION_userLogin, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentUserName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentUserName, data, reply, 0);
                    reply.readException();
                    // readString returns null if the service wrote null, so callers should not
                    // assume a name is present.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentUserID() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentUserID, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentUserOperationAuthority() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentUserOperationAuthority, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCurrentUserEnableSettingFlag() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentUserEnableSettingFlag, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int reloadUserData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The call blocks until the service's reload finishes, so it takes as long as
                    // that service work.
                    mRemote.transact(TRANSACTION_reloadUserData, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void logout() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Even without a result, the reply is obtained and read so that a service-side
                    // exception is rethrown to the caller.
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_logout, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean existAdministratorUserWithNFC() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_existAdministratorUserWithNFC, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, the inverse of the service's 1/0 encoding.
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean existAdministratorUserWithPassword() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_existAdministratorUserWithPassword, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean verifySameLoginUser() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_verifySameLoginUser, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean renewUserAccounts(List<UserAccountInfo> userAccounts, IUpdateResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes a size and then each entry through its own parceling.
                    // A null list is sent as size -1 and arrives at the service as null.
                    data.writeTypedList(userAccounts);
                    // The callback travels as its binder. A null callback is sent as a null binder
                    // instead of calling asBinder on null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The whole list goes in one transaction, so a very large account list can
                    // exceed the binder transaction buffer and make transact throw.
                    mRemote.transact(TRANSACTION_renewUserAccounts, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<UserAccountInfo> getUserAccounts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getUserAccounts, data, reply, 0);
                    reply.readException();
                    // Each call rebuilds the list from the reply, so the caller gets new
                    // UserAccountInfo objects it can change without affecting the service; a size
                    // of -1 gives null.
                    return reply.createTypedArrayList(UserAccountInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setAuthenticateMode(String administratorPassword, int authMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // administratorPassword is written first and authMode second, matching
                    // onTransact.
                    data.writeString(administratorPassword);
                    data.writeInt(authMode);
                    mRemote.transact(TRANSACTION_setAuthenticateMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setAuthenticateModeForSettingUser(int authMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(authMode);
                    mRemote.transact(TRANSACTION_setAuthenticateModeForSettingUser, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getAuthenticateMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAuthenticateMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setLoginNFCTechnologies(int settingNFCTech) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // settingNFCTech goes out as one raw int; this layer attaches no meaning to
                    // its value.
                    data.writeInt(settingNFCTech);
                    mRemote.transact(TRANSACTION_setLoginNFCTechnologies, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This has the same no-argument shape as the other int getters: the token goes out,
             * and the header and an int come back.
             */
            @Override
            public int getLoginNFCTechnologies() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getLoginNFCTechnologies, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
