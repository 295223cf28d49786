/*
 * Static helpers over the platform: choosing a storage directory by device model, sleeping the
 * current thread, and querying the package manager for a package's version name, icon and
 * installed state. The package queries catch lookup failures and return a fallback instead of
 * throwing.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

public class Util {
    private static final String TAG = "ActiveUtil";

    public static String getSecurityFolderPath(Context context) {
        String securityFolderPath = context.getFilesDir().getAbsolutePath();
        // Starts from the app's private files directory, then runs the model checks in order on
        // the lower-cased model name, and the last match wins. For example, a model containing
        // "x400" yields /data/oem, and one containing none of the four strings keeps the files
        // directory.
        if(Build.MODEL.toLowerCase().contains("g400")) {
            securityFolderPath = "/data/system";
        }
        if(Build.MODEL.toLowerCase().contains("x400")) {
            securityFolderPath = "/data/oem";
        }
        if(Build.MODEL.toLowerCase().contains("g600")) {
            securityFolderPath = context.getFilesDir().getAbsolutePath();
        }
        if(Build.MODEL.toLowerCase().contains("g650")) {
            securityFolderPath = context.getFilesDir().getAbsolutePath();
        }
        return securityFolderPath;
    }

    //時間待ち
    public static void sleep(int waitTime){
        try {
            // An interruption is printed and swallowed, so callers cannot tell that the full wait
            // did not happen.
            Thread.sleep(waitTime);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    //バージョンの取得
    public static String getVersionName(Context context, String TargetPackageName){
        // Falls back to the platform release string when the package cannot be looked up.
        String versionName = Build.VERSION.RELEASE;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(TargetPackageName, PackageManager.GET_META_DATA);
            versionName  = packageInfo.versionName;
        }
        catch (Exception e) {
            versionName = Build.VERSION.RELEASE;
        }
        return versionName;
    }

    public static Drawable getIconByPackageName(Context context, String packageName)
    {
        //パッケージマネージャ
        PackageManager pm = context.getPackageManager();

        //アプリアイコンを読み出し
        Drawable icon = null;

        try {
            icon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "no icon");
            return null;
        }
        return icon;
    }

    //APKファイルのインストール状態を確認する
    public static boolean isApkInstalled(Context context, String packageName) {
        PackageManager pckManager = context.getPackageManager();
        boolean installed = false;
        try {
            // Any lookup that succeeds means installed; NameNotFoundException maps to false, and
            // other exceptions propagate.
            pckManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }
}
