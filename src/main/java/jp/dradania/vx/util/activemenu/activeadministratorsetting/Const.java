/*
 * Shared constants: handler message codes, the rebind delay, the rebind broadcast action, and the
 * lifecycle states that MyActivityLifeCycle records and isActivityCreated tests.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

public class Const {

    public static final int MSG_CHECK_LIFECYCLE = 0;
    public static final int MSG_REBIND_REQUEST =1;
    /**
     * In milliseconds, as passed to sendMessageDelayed: 1000, one second.
     */
    public static final int INTERVAL_REBIND_REQUEST = 1*1000;
    public static final String INTENT_ACTION_CASIO_AADMIN_REBIND_REQUEST_AAS = "intent.action.casio.aadmin.rebind_request";



    public static final int LifeCycleState_unknown   = 0;
    public static final int LifeCycleState_onCreate = 1;
    public static final int LifeCycleState_onStart = 2;
    public static final int LifeCycleState_onResume = 3;
    public static final int LifeCycleState_onPause = 4;
    public static final int LifeCycleState_onStop = 5;
    public static final int LifeCycleState_onDestroy = 6;
}
