/*
 * Carries one user account's ID, name, password, operation authority and enable-setting flag as an
 * immutable Parcelable, so lists of accounts can be sent across Binder. writeToParcel writes the
 * four strings and then the int in a fixed order. The private Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package jp.dradania.ht.activeauthenticateuser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user account of the authentication app, as it crosses Binder in
 * IAuthenticateService.renewUserAccounts and getUserAccounts. An enable-setting flag of 0 marks a
 * setting user, who may change the administrator policy without the administrator password.
 */
public class UserAccountInfo implements Parcelable {
    private final String userID;
    private final String userName;
    private final String password;
    private final String operationAuthority;
    private final int enableSettingFlag;

    public UserAccountInfo(String userID, String userName, String password, String operationAuthority, int enableSettingFlag) {
        this.userID = userID;
        this.userName = userName;
        this.password = password;
        this.operationAuthority = operationAuthority;
        this.enableSettingFlag = enableSettingFlag;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field means changing both, or values land in the wrong fields on the receiving side.
     */
    private UserAccountInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getOperationAuthority() {
        return operationAuthority;
    }

    public int getEnableSettingFlag() {
        return enableSettingFlag;
    }

    @Override
    public int describeContents() {
        // 0 reports that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userID);
        out.writeString(userName);
        out.writeString(password);
        out.writeString(operationAuthority);
        out.writeInt(enableSettingFlag);
    }

    public static final Creator<UserAccountInfo> CREATOR = new Creator<UserAccountInfo>() {
        @Override
        public UserAccountInfo createFromParcel(Parcel in) {
            return new UserAccountInfo(in);
        }

        @Override
        public UserAccountInfo[] newArray(int size) {
            return new UserAccountInfo[size];
        }
    };
}
