/*
 * Holds the process-wide administrator password state and registers one MyActivityLifeCycle at
 * startup, so that isActivityCreated can report whether an activity launched with a given ID is
 * still alive.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import android.app.Application;
import android.util.Log;

public class ActiveAdministratorSetting extends Application {
    private static final String TAG = "ActiveASetting";

    //パスワードチェックを通ったかの状態を覚えておく変数。
    private static String mCurrentAdministratorPassword = "";

    private MyActivityLifeCycle myActivityLifeCycle;

    @Override
    public void onCreate() {
        super.onCreate();

        myActivityLifeCycle = new MyActivityLifeCycle();
        registerActivityLifecycleCallbacks(myActivityLifeCycle);
    }


    public void setCurrentAdministratorPassword(String password){
        mCurrentAdministratorPassword = password;
    }

    public String getCurrentAdministratorPassword(){
        return mCurrentAdministratorPassword;
    }


    public boolean isActivityCreated(String id){
        int lifecylcestatus = myActivityLifeCycle.getLifeCycleStatus(id);
        Log.d(TAG, "Activity Life Cycle : " + id + " = " + lifecylcestatus);


        // A stopped activity counts as not created, as does an ID never recorded or already
        // removed on destroy, which reads as unknown (0).
        return (lifecylcestatus == Const.LifeCycleState_onCreate ||
        lifecylcestatus == Const.LifeCycleState_onStart ||
        lifecylcestatus == Const.LifeCycleState_onResume ||
        lifecylcestatus == Const.LifeCycleState_onPause);

    }

}
