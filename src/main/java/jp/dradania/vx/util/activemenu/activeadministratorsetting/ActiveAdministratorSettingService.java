/*
 * Accessibility service that watches window events and, when the system Settings app comes up,
 * decides from the authentication service and the shared password state whether to let it run,
 * show the login dialog activity, or force-stop it. onCreate binds to the external authentication
 * service through serviceConn, which wraps the binder in an AuthenticateLibrary; deathRecipient, a
 * failed bind and the rebind broadcast all lead back to requestBindAuthenticateService, the first
 * two through a one-second delayed message on PolicyHandler. startLoginDialogActivity tags each
 * launch with a random ID and, 200 ms later, asks the Application's lifecycle tracker whether that
 * activity came up, relaunching it if not. Turning the screen off clears the stored password, so
 * the next Settings launch needs a new login.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import java.util.List;
import java.util.UUID;

import jp.dradania.ht.activeauthenticate.IAuthenticateService;
import jp.dradania.ht.authenticatelibrary.AuthenticateLibrary;

public class ActiveAdministratorSettingService extends AccessibilityService {
    private static final String TAG = "ActiveASService";

    //認証用Activityのダイアログインデックス
    private final int DIALOG_INPUT_PASS = 1;


    private final int DIALOG_ERROR_PASS_CONFIRM = 2;
    private final int DIALOG_ERROR_INPUT_ERASETIMES = 3;
    private final int DIALOG_ERROR_SAVE_PASSWORD = 4;
    private final int DIALOG_ERROR_SAVE_ENABLEAUTHENTICATION = 5;
    private final int DIALOG_ERROR_SAVE_DATAERASE = 6;
    private final int DIALOG_ERROR_INPUTCHAR = 7;
    private final int DIALOG_ERROR_NOADMINISTRATORPASSWORD = 8;


    private final int ATTENTION_DIALOG_MSG_NO_SAVE = 9;

    private final int PASSWORD_SUCCESS = 1;
    private final int PASSWORD_FAILED  = 2;

    /**
     * Compared with the result of getAdministratorAuthenticationLinkWithALS; only ALS_LINK_ENABLED
     * is tested, and any other value goes on to the stored-password check.
     */
    private final int ALS_LINK_ENABLED = 0;
    private final int ALS_LINK_DISABLED = 1;

    EditText editPasswordDialog;

    private static final String AUTHENTICATIONSERVICE_CLASS = "jp.dradania.ht.activeauthenticate.AuthenticateService";
    private static final String AUTHENTICATIONSERVICE_PACKAGE = "jp.dradania.ht.activeauthenticate";


    ActiveAdministratorSetting activeAdministratorSetting;
    PolicyHandler policyHandler;

    private String mCurrentAdministratorPassword = "";
    private Boolean mIsSettingUser = false;




    /**
     * Raw binder of the authentication service, kept so the death recipient can be unlinked from
     * the same object in binderDied and onDestroy; null until onServiceConnected.
     */
    private IBinder vxauthBinder = null;
    AccessibilityService mContext = null;

    //AuthenticateLibraryの参照
    private AuthenticateLibrary mVXAuthenticate = null;

    //IAuthenticateServiceのインスタンス
    private IAuthenticateService mServiceIf = null;

    public int toggleflag = 0;
    public String currentPackage ="";



    /**
     * Runs on a binder thread when the authentication process dies. It drops the library, so
     * onAccessibilityEvent treats the service as unavailable, and posts one rebind after
     * INTERVAL_REBIND_REQUEST (1000 ms); removing pending rebind messages first keeps repeated
     * deaths from queuing several.
     */
    IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if( vxauthBinder != null ){
                Log.e( TAG, "VXAuthenticateService is dead." );

                vxauthBinder.unlinkToDeath( this, 0 );
                mVXAuthenticate = null;

                policyHandler.removeMessages(Const.MSG_REBIND_REQUEST);
                Message msgRebindRequest = new Message();
                msgRebindRequest.what = Const.MSG_REBIND_REQUEST;
                policyHandler.sendMessageDelayed(msgRebindRequest, Const.INTERVAL_REBIND_REQUEST);
            }
        }
    };


    /**
     * Created in onCreate on the service's main thread, so it uses that thread's looper and every
     * message below is handled there.
     */
    public class PolicyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case Const.MSG_CHECK_LIFECYCLE:
                    // The ID was put in the bundle by startLoginDialogActivity; with no ID nothing
                    // can be looked up, so the dialog is launched again without a check.
                    String id = msg.getData().getString("ID");
                    if( id == null || id.isEmpty() ){
                        //IDが無いため起動状態を確認できない
                        startLoginDialogActivity();
                    }else{
                        //IDで起動状態を確認する
                        if (activeAdministratorSetting.isActivityCreated(id)){
                            Log.d(TAG, "Activity already start");
                        }else{
                            Log.d(TAG, "Need restart activity");
                            // The activity had not reached create through pause within the 200 ms
                            // window, or has already stopped or been destroyed, so a fresh launch
                            // gets a new ID and a new check.
                            startLoginDialogActivity();
                        }
                    }
                    break;

                case Const.MSG_REBIND_REQUEST:
                    Log.d( TAG, "receive message that request rebind service." );
                    requestBindAuthenticateService();
                    break;

                default:
                    break;
            }
        }

    }


    /**
     * Launches the login dialog activity in a new, cleared task, tagged with a fresh UUID, then
     * schedules a lifecycle check for that UUID. While a check is still pending the call does
     * nothing, so a burst of Settings events within 200 ms yields one launch; when called from the
     * check handler itself, that message has already been taken off the queue, so the relaunch
     * goes ahead.
     */
    public void startLoginDialogActivity(){
        Log.i(TAG, "startLoginDialogActivity");
        if (policyHandler.hasMessages(Const.MSG_CHECK_LIFECYCLE)){
            Log.d(TAG, "already start requested.");
        }else{

            Intent intent = new Intent(this, loginDialogForService.class);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK also
            // removes any activities already in that task.
            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The same ID goes into the intent and into the check message; MyActivityLifeCycle
            // records states under the intent's ID, which is what links the two.
            String id = UUID.randomUUID().toString();
            intent.putExtra("ID", id);

            startActivity(intent);
            Log.d(TAG, "startActivity : " + id);

            Message msg = new Message();
            msg.what = Const.MSG_CHECK_LIFECYCLE;
            Bundle bundle = new Bundle();
            bundle.putString("ID", id);
            msg.setData(bundle);
            // Example: a launch at t=0 is checked at t=200 ms; if the tracker shows create, start,
            // resume or pause for the ID by then, nothing happens, otherwise a new launch with a
            // new ID follows.
            policyHandler.sendMessageDelayed(msg, 200);
        }

    }




    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        mContext = this;

        // The cast requires the app's Application object to be ActiveAdministratorSetting,
        // otherwise it throws ClassCastException; the lifecycle tracker and the password state
        // live there.
        activeAdministratorSetting = (ActiveAdministratorSetting)getApplicationContext();
        // Must exist before requestBindAuthenticateService runs, because its bind-failure path
        // posts to this handler.
        policyHandler = new PolicyHandler();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction( Const.INTENT_ACTION_CASIO_AADMIN_REBIND_REQUEST_AAS);
        // Screen-off clears the password; the rebind action is what BootReceiver sends when the
        // authentication package is replaced.
        registerReceiver(AASReceiver, filter);
        requestBindAuthenticateService();

    }

    @Override
    public void onServiceConnected() {
        Log.d(TAG, "onServiceConnected");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }



    @Override
    public void onDestroy() {

        Log.i(TAG, "onDestroy");
        super.onDestroy();

        // Clearing the shared state means Settings asks for a password again once the service is
        // running again.
        activeAdministratorSetting.setCurrentAdministratorPassword("");

        // unregisterReceiver throws if the receiver is not registered; the exception is ignored so
        // the rest of the teardown still runs.
        try{
            unregisterReceiver(AASReceiver);
        }catch(Exception e){

        }
        if( vxauthBinder != null ){
            vxauthBinder.unlinkToDeath( deathRecipient, 0 );
        }

        unbindService( serviceConn );
        mVXAuthenticate = null;
        vxauthBinder = null;

        Log.i(TAG, "onDestroy finish");

    }



    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events with no package or class name carry nothing to match on and are ignored.
        if(event==null){
            return;
        }
        if(event.getPackageName()==null){
            return;
        }
        if(event.getClassName()==null){
            return;
        }
        String strPackage = event.getPackageName().toString();
        String strClass = event.getClassName().toString();

        if( event.getPackageName() == null ) return;

        boolean acceptUsb = false;

        //=====================================================================
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //Android 7.0未満ではUSB接続ダイアログを確認する
            if( event.getPackageName().toString().contains("com.android.settings") &&
            event.getClassName().toString().contains( "android.app.AlertDialog") ){
                // The first text entry is taken as the dialog title, and a title containing USB
                // marks it as the USB connection dialog.
                List<CharSequence> dialogTitles = event.getText();
                if( dialogTitles.size() != 0 ){
                    Log.i( TAG, "Dialog Title = " + dialogTitles.get(0) );
                    if( dialogTitles.get(0).toString().contains( "USB" ) ){
                        // When the preference allows USB changes the dialog is left alone;
                        // otherwise acceptUsb sends it into the Settings gate below, which its
                        // AlertDialog class name alone would not match.
                        if( isAllowUSB() ){
                            Log.i( TAG, "allowed change usg connection ");
                            return;     //change usb connection dialog
                        }else{
                            acceptUsb = true;
                        }
                    }
                }
            }

        }

        // On every API level the Settings USB mode chooser is left alone when USB changes are
        // allowed; when they are not, its class name still contains com.android.settings, so the
        // gate below handles it.
        if( event.getPackageName().toString().contains("com.android.settings") &&
            event.getClassName().toString().contains("com.android.settings.deviceinfo.UsbModeChooserActivity") ){
                if( isAllowUSB() ){
                    Log.i( TAG, "allowed change usg connection ");
                    return;     //change usb connection dialog
                }
            }

        //=====================================================================


        if( event.getPackageName().toString().contains("com.android.settings") &&
                event.getClassName().toString().contains("com.android.settings") || acceptUsb){
            // Reached when both package and class contain com.android.settings, or when acceptUsb
            // was set, because && binds tighter than ||.
            Log.i(TAG, "Android Settings start!!!");
            //vxauthservice check
            // binderDied clears mVXAuthenticate on a binder thread, so it is read once here.
            AuthenticateLibrary authenticateLibrary = mVXAuthenticate;
            // Without the library no administrator can be confirmed, so Settings is force-stopped
            // and a new bind is requested.
            if( authenticateLibrary == null ){
                Log.i( TAG, "stop settings because VXAuthenticateService dead" );

                stopPackage( "com.android.settings" );
                requestBindAuthenticateService();
                return;
            }

            // Either empty, a password, or one of the marker strings that isPassword rejects, all
            // compared case-insensitively below. A query result of 0 is taken as an administrator
            // already logged in, and Settings is left alone; any other value runs the checks that
            // follow.
            String currentPassword = activeAdministratorSetting.getCurrentAdministratorPassword();
            //管理者でログインかどうかを調査
            int nLifeValue = authenticateLibrary.getQueryAdministratorPassword();

            //Login
            if( nLifeValue != 0 ) {
                //変数にパスワードが入っていることの確認
                if(currentPassword.equalsIgnoreCase("casio_cancel") == true){
                    // The cancel marker is consumed by clearing the state, so the next launch
                    // prompts again, and Settings is closed.
                    Log.i(TAG, "return cancel from login");
                    activeAdministratorSetting.setCurrentAdministratorPassword("");
                    stopPackage("com.android.settings");
                }else if(currentPassword.equalsIgnoreCase("casio_ChangingConfigurations") == true){
                    // This marker and the launching marker below leave Settings running without a
                    // prompt.
                    Log.i(TAG, "launch automatically by config change");
                }else if (currentPassword.equalsIgnoreCase("casio_launching") == true){
                    Log.i(TAG, "already launching");
                }else {
                    //ALS連携の設定を確認
                    int check = authenticateLibrary.getAdministratorAuthenticationLinkWithALS();
                    if (check == ALS_LINK_ENABLED) {
                        // When the link setting equals ALS_LINK_ENABLED, the dialog is shown
                        // without looking at any stored password.
                        Log.i(TAG, "launch disable");

                        startLoginDialogActivity();

                    } else {

                        // A real stored password is verified again with the authentication service
                        // on every such event, so a password changed there forces a new login; 0
                        // means it matches.
                        if (isPassword(currentPassword) == true){
                            //vxauthenticationserviceにもパスワードが合っているかの確認
                            int result = authenticateLibrary.verifyAdministratorPassword(currentPassword);
                            if (result == 0){
                                Log.i(TAG, "already login super user");
                            }else{
                                Log.i(TAG, "Need check because password failed");

                                startLoginDialogActivity();

                            }
                        } else {
                            Log.i(TAG, "Need check");

                            startLoginDialogActivity();

                        }
                    }
                }
            }else{
                //already login
                Log.i(TAG, "already login admin user");
            }

        }else {

            if ((strPackage != null && strPackage.equalsIgnoreCase(this.getPackageName())) ||
                (strPackage != null && strPackage.equalsIgnoreCase("com.android.settings")) ||
                (strPackage != null && strPackage.equalsIgnoreCase("com.android.systemui")) ||
                (strClass != null && strClass.equalsIgnoreCase("android.widget.FrameLayout")) ||
                strClass != null && strClass.equalsIgnoreCase("android.view.View")){
                return;
            }
        }
    }

    @Override
    public void onInterrupt() {
        Log.d(TAG, "onInterrupt");

    }




    /**
     * 指定したパッケージを強制停止します。
     * @param packageName: 停止したいパッケージ名を指定します
     */
    private void stopPackage(String packageName) {
        // forceStopPackage is a hidden ActivityManager method, so it is looked up by reflection;
        // any failure, such as a missing method or permission, is caught and only printed, and
        // Settings keeps running.
        Log.i(TAG,"stop : " + packageName);
        try {
            //ActivityManager#forceStopPackageをリフレクションで呼び出す
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            manager.getClass().getMethod("forceStopPackage", String.class).invoke(manager, packageName);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * True only for a non-empty string that is none of the five marker values, compared
     * case-insensitively; for example "" and any case variant of the cancel marker give false. A
     * null argument throws at isEmpty.
     */
    public boolean isPassword(String password){
        if(password.isEmpty() == true){
            return false;
        }
        if(password.equalsIgnoreCase("casio_launching") == true){
            return false;
        }
        if(password.equalsIgnoreCase("casio_ChangingConfigurations") == true){
            return false;
        }
        if(password.equalsIgnoreCase("casio_cancel") == true){
            return false;
        }
        if(password.equalsIgnoreCase("casio_hide") == true){
            return false;
        }

        return true;
    }

    private static final String KEY_PREF_SWITCH_ALLOW_USB = "switch_allow_usb";
    public boolean isAllowUSB() {
        // This is the file name the default shared preferences use for this package, so a switch
        // saved there is read here; a missing key gives false.
        String prefName = getPackageName() + "_preferences";
        SharedPreferences sharedata = getSharedPreferences(prefName, MODE_PRIVATE);
        if( sharedata != null ){
            return sharedata.getBoolean( KEY_PREF_SWITCH_ALLOW_USB, false );
        }
        return false;
    }




    //=================================
    //VXAuthenticateService処理
    //=================================
    public void requestBindAuthenticateService(){
        // Keyed on the library rather than the binder: once binderDied clears the library, the
        // next call binds again, and while it is set, repeated calls from events, broadcasts and
        // rebind messages do nothing.
        if( mVXAuthenticate == null ){
            Log.d( TAG, "bind to AuthenticateService." );

            ComponentName componentName = new ComponentName(
                    AUTHENTICATIONSERVICE_PACKAGE,
                    AUTHENTICATIONSERVICE_CLASS );
            Intent service = new Intent();
            service.setComponent( componentName );
            // A false return means the request was not accepted; a retry is posted after 1000 ms,
            // and the MSG_REBIND_REQUEST handler calls back into this method.
            if( !bindService( service, serviceConn, Context.BIND_AUTO_CREATE ) ){
                Log.e( TAG, "bind request error!!!" );
                policyHandler.sendEmptyMessageDelayed(Const.MSG_REBIND_REQUEST, Const.INTERVAL_REBIND_REQUEST);
            }
        }else{
            Log.d( TAG, "already bind to AuthenticateService." );
        }
    }
    private ServiceConnection serviceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected( ComponentName name, IBinder binder ) {

            // Stored before linking so binderDied and onDestroy can unlink from this same object.
            vxauthBinder = binder;
            try {
                vxauthBinder.linkToDeath(deathRecipient, 0 );
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d( TAG, "linkToDeath failed." );
            }

            // The library is built only once the interface exists; onAccessibilityEvent reads its
            // presence as the service being available.
            mServiceIf = IAuthenticateService.Stub.asInterface( binder );
            Log.i( TAG, "onServiceConnected" );
            //Build interface of AuthenticateLibrary.
            mVXAuthenticate = new AuthenticateLibrary();
            //Call this method to create interface of AuthenticateLibrary to exchange Messages with VXAuthenticateService.
            mVXAuthenticate.setServiceInterface( mServiceIf );


        }

        @Override
        public void onServiceDisconnected( ComponentName name ) {
            mServiceIf = null;
            Log.i( TAG, "onServiceDisconnected" );
        }
    };
    //--------------------------------



    public BroadcastReceiver AASReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are matched case-insensitively, and a null action is ignored.
            String action = intent.getAction();

            if(action != null) {
                if(action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                    // Turning the screen off drops the stored password, so the next Settings
                    // launch asks for it again.
                    Log.d(TAG, "reset password");
                    activeAdministratorSetting.setCurrentAdministratorPassword("");
                }
                if( action.equalsIgnoreCase(Const.INTENT_ACTION_CASIO_AADMIN_REBIND_REQUEST_AAS) ){
                    Log.d( TAG, "receive rebind request" );
                    requestBindAuthenticateService();
                }
            }
        }
    };

}
