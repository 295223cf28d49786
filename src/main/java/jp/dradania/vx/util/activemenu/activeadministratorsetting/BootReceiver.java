/*
 * Watches package-replaced broadcasts and, when the replaced package's data string contains the
 * authentication service package, sends the rebind action that ActiveAdministratorSettingService's
 * receiver turns into a new bind.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 認証サービスのパッケージ更新を検知し、再バインド要求を送信します。
 */
public class BootReceiver extends BroadcastReceiver {
    public static final String TAG = "ActiveAdminSReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String ACTION_PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";
        String action = intent.getAction();
        Log.d( TAG, "action=" + action );
        // The action is compared with the platform's PACKAGE_REPLACED string; a null action would
        // throw here.
        if( action.equals( ACTION_PACKAGE_REPLACED ) ){
            Log.d( TAG, "receive ACTION_PACKAGE_REPLACED" );
            // For package broadcasts the data string has the form package:name, so contains is
            // used rather than equals.
            String packageName = intent.getDataString();
            Log.d( TAG, "target=" + packageName );
            if( packageName.contains( "jp.dradania.ht.activeauthenticate" ) ){
                //vxauthenticate replaced
                Intent sendBroadcast = new Intent( Const.INTENT_ACTION_CASIO_AADMIN_REBIND_REQUEST_AAS );
                context.sendBroadcast( sendBroadcast );
            }

        }
    }
}
