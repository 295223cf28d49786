/*
 * Tracks, per launch ID, the latest lifecycle callback of activities started with an "ID" string
 * extra, so the service can tell whether a login dialog it launched is alive. Each callback reads
 * the ID from the activity's intent and overwrites the map entry with the matching Const state;
 * destroy removes the entry, and activities without a non-empty ID are never recorded.
 * getLifeCycleStatus returns the stored state or unknown. The callbacks run on the main thread, as
 * does the service handler that reads the map, so the plain HashMap is not accessed concurrently.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

public class MyActivityLifeCycle implements Application.ActivityLifecycleCallbacks{
    private static final String TAG = "ActiveLifeCycle";

    /**
     * Key is the launch UUID, value one of the Const.LifeCycleState values; an entry lives from
     * create until destroy, so a stopped activity stays at onStop.
     */
    HashMap<String, Integer> lifeSycles = new HashMap<>();


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "create " + activity.getLocalClassName());
        // getIntent returns the intent that started the activity, so for a login dialog this is
        // the ID startLoginDialogActivity set, and it stays the same across every callback.
        Intent intent = activity.getIntent();

        if(intent != null){
            if (intent.hasExtra("ID")){
                String lifeCycleID = intent.getStringExtra("ID");
                Log.d(TAG, "onCreate " + lifeCycleID);

                if(lifeCycleID != null && lifeCycleID.isEmpty() == false) {
                    // put overwrites, so only the latest state is kept; the other callbacks follow
                    // the same pattern.
                    lifeSycles.put(lifeCycleID, Const.LifeCycleState_onCreate);
                }
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "start " + activity.getLocalClassName());
        Intent intent = activity.getIntent();

        if(intent != null){
            if (intent.hasExtra("ID")){
                String lifeCycleID = intent.getStringExtra("ID");
                Log.d(TAG, "onStart " + lifeCycleID);

                if(lifeCycleID != null && lifeCycleID.isEmpty() == false) {
                    lifeSycles.put(lifeCycleID, Const.LifeCycleState_onStart);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "resume " + activity.getLocalClassName());
        Intent intent = activity.getIntent();

        if(intent != null){
            if (intent.hasExtra("ID")){
                String lifeCycleID = intent.getStringExtra("ID");
                Log.d(TAG, "onResume " + lifeCycleID);

                if(lifeCycleID != null && lifeCycleID.isEmpty() == false) {
                    lifeSycles.put(lifeCycleID, Const.LifeCycleState_onResume);
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "pause " + activity.getLocalClassName());

        Intent intent = activity.getIntent();

        if(intent != null){
            if (intent.hasExtra("ID")){
                String lifeCycleID = intent.getStringExtra("ID");
                Log.d(TAG, "onPause " + lifeCycleID);

                if(lifeCycleID != null && lifeCycleID.isEmpty() == false) {
                    lifeSycles.put(lifeCycleID, Const.LifeCycleState_onPause);
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "stop " + activity.getLocalClassName());
        Intent intent = activity.getIntent();

        if(intent != null){
            if (intent.hasExtra("ID")){
                String lifeCycleID = intent.getStringExtra("ID");
                Log.d(TAG, "onStop " + lifeCycleID);

                if(lifeCycleID != null && lifeCycleID.isEmpty() == false) {
                    lifeSycles.put(lifeCycleID, Const.LifeCycleState_onStop);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Nothing is recorded when state is saved; the entry keeps its last value.
        Log.d(TAG, "saveinstance "+activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "destroy " + activity.getLocalClassName());
        Intent intent = activity.getIntent();

        if(intent != null){
            if (intent.hasExtra("ID")){
                String lifeCycleID = intent.getStringExtra("ID");
                Log.d(TAG, "onDestroy " + lifeCycleID);

                if(lifeCycleID != null && lifeCycleID.isEmpty() == false) {
                    // After removal a lookup returns unknown, which isActivityCreated treats as
                    // not created. An activity recreated after a configuration change keeps its
                    // intent, so its new create adds the same ID again.
                    lifeSycles.remove(lifeCycleID);
                }
            }
        }
    }



    /**
     * Example: after create, start and resume for an ID the result is 3; for an ID never seen or
     * already destroyed it is 0. containsKey is checked first because unboxing the null that get
     * returns for a missing key would throw.
     */
    public int getLifeCycleStatus(String id){
        int returnValue;

        Log.d(TAG, "Current lifeSycles = " + lifeSycles);
        if (lifeSycles.containsKey(id) == true){
            Log.d(TAG, "monitored id");
            returnValue = lifeSycles.get(id).intValue();
        }else{
            returnValue = Const.LifeCycleState_unknown;
            Log.d(TAG, "not monitored id");
        }


        return returnValue;

    }
}
