/*
 * Shows a modal administrator password prompt backed by a remote authentication service, and
 * records the outcome in the application object (ActiveAdministratorSetting) as the current
 * administrator password. onCreate binds the service; onServiceConnected wraps the binder in an
 * AuthenticateLibrary and builds the dialog with showLoginDialog. The OK button verifies through
 * the library and posts the result to MyHandler, which either finishes the task or builds the
 * dialog again. Cancel, leaving via Home, recreation with saved state or a failed bind clears or
 * marks the stored password, force-stops the settings package and removes the task. The death
 * recipient and onDestroy drop the service references, so a later OK press closes instead of
 * verifying.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Locale;

import jp.dradania.ht.activeauthenticate.IAuthenticateService;
import jp.dradania.ht.authenticatelibrary.AuthenticateLibrary;

public class loginDialogForService extends Activity {

    private static final String TAG = "ActiveloginDialog";

	/**
	 * Message codes that the OK listener posts to MyHandler; any other code falls through to
	 * Handler's default handling.
	 */
	private final int PASSWORD_SUCCESS = 1;
	private final int PASSWORD_FAILED = 2;

	/**
	 * Compared with getAdministratorAuthenticationLinkWithALS(); only ALS_LINK_DISABLED is tested,
	 * so any other returned value, not just 0, gets the Cancel-only dialog.
	 */
	private final int ALS_LINK_ENABLED = 0;
	private final int ALS_LINK_DISABLED = 1;

	private Activity mContext = null;
	/**
	 * Set by onNewIntent and never cleared here; while true, onStop on finishing skips the
	 * password check and the dialog cancel.
	 */
	private boolean doubleLaunch = false;
	/**
	 * Non-null once a dialog has been built; onServiceConnected then shows it again instead of
	 * building a new one.
	 */
	AlertDialog alertDialog = null;

	private static final String AUTHENTICATIONSERVICE_PACKAGE = "jp.dradania.ht.activeauthenticate";
	private static final String AUTHENTICATIONSERVICE_CLASS = "jp.dradania.ht.activeauthenticate.AuthenticateService";

	private IBinder vxauthBinder = null;
	/** Set once bindService has succeeded, so onDestroy unbinds even before a binder arrived. */
	private boolean mBound = false;
    private AuthenticateLibrary mVXAuthenticate = null;
    private IAuthenticateService mServiceIf = null;
	/**
	 * Mirrored into the application object on every change; empty means nothing verified, and the
	 * marker strings rejected by isPassword record how the dialog ended.
	 */
	private String mCurrentAdministratorPassword = "";

    MyHandler myHandler;
    /**
     * Replaced on every showLoginDialog call with the ALS link disabled; the OK listener reads the
     * current instance.
     */
    EditText editPasswordDialog;

    // サービスが強制終了された場合、参照を破棄する。
    IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
		@Override
		public void binderDied() {

			// Only acts while a binder is held. Clearing mVXAuthenticate, on the main thread that
			// reads it, makes a later OK press close everything instead of verifying.
			if (vxauthBinder != null) {
				Log.e(TAG, "VXAuthenticateService is dead.");
				vxauthBinder.unlinkToDeath(this, 0);
				runOnUiThread(() -> mVXAuthenticate = null);
			}
		}
	};

    private ServiceConnection serviceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, 
            		                       IBinder service) {
        		// Kept so that binderDied and onDestroy can unlink the death recipient from this
        		// binder.
        		vxauthBinder = service;
        		
        		try {
					// linkToDeath throws RemoteException when the binder is already dead; the
					// connection still proceeds, but the recipient will never fire.
					vxauthBinder.linkToDeath(deathRecipient, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
					Log.d(TAG, "linkToDeath failed.");
				}

				mServiceIf = IAuthenticateService.Stub.asInterface(service);
                Log.i(TAG, "onServiceConnected");

                // A fresh library on every connection, so a reconnect after binderDied, which
                // nulls the old one, makes OK verify again.
                mVXAuthenticate = new AuthenticateLibrary();
                mVXAuthenticate.setServiceInterface(mServiceIf);
                if (alertDialog != null) {
                	alertDialog.show();
                    Log.i(TAG, "does not create dialog because this flow is rebinding.");
                } else {
                	// Binding completes asynchronously, so the activity may already be finishing,
                	// for example after onStop removed the task; no dialog is built then.
                	if (!isFinishing()) {
                		showLoginDialog();
                	} else {
                        Log.i(TAG, "does not show dialog because this process is finishing.");
                	}
                }
            }
            public void onServiceDisconnected(ComponentName className) {
                // Only the interface reference is dropped here; mVXAuthenticate is left as is, and
                // binderDied is what clears it.
                mServiceIf = null;
                Log.i(TAG, "onServiceDisconnected");
            }
        };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate " + this);
        super.onCreate(savedInstanceState);

        mContext = this;
        myHandler = new MyHandler();
	    ((ActiveAdministratorSetting) mContext.getApplicationContext()).setCurrentAdministratorPassword(mCurrentAdministratorPassword);

        Log.d(TAG, "bundle " + savedInstanceState);

	    // A non-null bundle means the system recreated this activity. That path never binds, so
	    // mBound stays false and onDestroy skips unbindService.
	    if (savedInstanceState != null) {
        	// リスタートの状況の場合、終了する。
	        Log.i(TAG, "finish because restart");
	        stopPackage("com.android.settings");
	        finishAndRemoveTask();
	    } else {
	        Log.i(TAG, "new create");

	        // サービスのバインド
	        ComponentName cn = new ComponentName(AUTHENTICATIONSERVICE_PACKAGE, AUTHENTICATIONSERVICE_CLASS);
	        Intent intent = new Intent();
	        intent.setComponent(cn);
	        // BIND_AUTO_CREATE starts the service if it is not running. The return value only
	        // reports whether the bind was accepted; the binder arrives later in
	        // onServiceConnected.
	        boolean success = bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
	        mBound = success;
	        if (!success) {
	        	// バインドの失敗
	            Log.i(TAG, "binService Error");
	            stopPackage("com.android.settings");
	    		finishAndRemoveTask();
	        }
	    }
	}

	@Override
	public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + mContext);
        Log.i(TAG, "onNewIntent " + intent);
    	// 二重起動(抑制)のフラグを立てる
        doubleLaunch = true;
	}

	@Override
	public void onStart() {
	    Log.i(TAG, "onStart " + mContext);
	    super.onStart();
	}

	@Override
	public void onResume() {
	    Log.i(TAG, "onResume " + mContext);
	    super.onResume();
	}

	@Override
	public void onPause() {
	    Log.i(TAG, "onPause " + mContext);
	    super.onPause();
		if (isFinishing()) {
		    Log.d(TAG, "onPause on finishing");
		} else {
		    Log.d(TAG, "onPause on running");
		}
	}

	@Override
	public void onStop() {
	    Log.i(TAG, "onStop " + mContext);
	    super.onStop();
		// Finishing means the task is ending through a button, MyHandler or finishAndRemoveTask;
		// otherwise the activity was only hidden or is being recreated.
		if (isFinishing()) {
		    Log.d(TAG, "onStop on finishing");
		    // 終了処理時 
		    // 二重起動(抑制)処理確認
			if(!doubleLaunch) {
			    Log.d(TAG, "onStop by finish");
			    //PWが一致しているか否か
			    if(isPassword(mCurrentAdministratorPassword)) {
				    Log.d(TAG, "Successful finish");
			    } else {
				    Log.d(TAG, "Error finish");
			    	mCurrentAdministratorPassword = "";
				    ((ActiveAdministratorSetting) mContext.getApplicationContext()).setCurrentAdministratorPassword(mCurrentAdministratorPassword);
			    }

			    // ダイアログを閉じる
				if (alertDialog != null) {
					alertDialog.cancel();
				} else {
				    Log.d(TAG, "AlertDialog already canceled");
				}
			} else {
			    Log.d(TAG, "onStop by double Launch");
			}
		} else {
		    Log.d(TAG, "onStop on running");
			// Rotation stores the configuration-change marker, which isPassword treats as not
			// verified.
			if (isChangingConfigurations()) {
			    Log.d(TAG, "onStop by changing configurations");
				// 回転時
			    mCurrentAdministratorPassword = "casio_ChangingConfigurations";
			    ((ActiveAdministratorSetting) mContext.getApplicationContext()).setCurrentAdministratorPassword(mCurrentAdministratorPassword);
			} else {
			    // Going to the background without finishing is handled like Cancel: the password
			    // is cleared, the settings package force-stopped and the task removed.
			    Log.d(TAG, "onStop by hide");
				// Home押下時
			    mCurrentAdministratorPassword = "";
			    ((ActiveAdministratorSetting) mContext.getApplicationContext()).setCurrentAdministratorPassword(mCurrentAdministratorPassword);
		        stopPackage("com.android.settings");
				finishAndRemoveTask();
			}
		}
	}

	@Override
	public void onDestroy() {
	    Log.i(TAG, "onDestroy " + mContext);

	    // アラートダイアログを閉じる
	    if (alertDialog != null && alertDialog.isShowing()) {
	    	alertDialog.cancel();
	    }

	    // サービスのバインドを外す
	    if (vxauthBinder != null) {
	        // Removes the recipient registered in onServiceConnected, so binderDied is not called
	        // for this binder afterwards.
	        vxauthBinder.unlinkToDeath(deathRecipient, 0);
	    }
	    // unbindService throws IllegalArgumentException for a connection that was never bound,
	    // hence the check of the bindService result.
	    if (mBound) {
	        unbindService(serviceConn);
	    }

	    mVXAuthenticate = null;
	    vxauthBinder = null;

	    Log.i(TAG, "onDestroy finish " + mContext);
		super.onDestroy();
	}

	//PWが一致しているか否か
	public boolean isPassword(String Password) {
		// Returns true for any non-empty string other than the five markers, compared ignoring
		// case. It does not ask the service; it only tells whether the stored value came from a
		// successful OK. The field passed in is assigned only literals or EditText text, so it is
		// never null here.
		if(Password.isEmpty()) {
			return false;
		}
		else if(Password.equalsIgnoreCase("casio_launching")) {
			return false;
		}
		else if(Password.equalsIgnoreCase("casio_ChangingConfigurations")) {
			return false;
		}
		else if(Password.equalsIgnoreCase("casio_cancel")) {
			return false;
		}
		else if(Password.equalsIgnoreCase("casio_hide")) {
			return false;
		}
		else {
			return true;
		}
	}

	public void showLoginDialog() {
        Log.i(TAG, "showLoginDialog");
		LinearLayout linear = new LinearLayout(this);
	    TextView textDialogHelp = new TextView(this);
	    TextView textDialogWarring = new TextView(this);
		
	    TextView textDialogHelpTitle = new TextView(this);
	    // 確認要求
	    if (mVXAuthenticate == null) {
	    	alertDialog = null;
	        return;
	    }
	    int authenticationLinkWithALS = mVXAuthenticate.getAdministratorAuthenticationLinkWithALS();

        // 解除PW入力ダイアログ 
        // 画面生成
        View dailogTitle = RelativeLayout.inflate(this, R.layout.dialog_title, null);
        ImageView imageView = (ImageView) dailogTitle.findViewById(R.id.imageView);
        String pack = "com.android.settings";
        Drawable icon = Util.getIconByPackageName(this, pack);
        imageView.setImageDrawable(icon);

	    AlertDialog.Builder factory = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert);
	    // Back and outside touches cannot dismiss the dialog; only its buttons end it.
	    factory.setCancelable(false);	    // ボタン以外でキャンセルを不可とする
	    factory.setCustomTitle(dailogTitle);	// ダイアログのタイトルを指定
	    factory.setView(linear);
	    // The builder's context carries the dialog theme, so views created with it match the
	    // dialog.
	    Context context = factory.getContext();	// 独自のViewを使う場合に必要
		linear.setOrientation(LinearLayout.VERTICAL);

		// パスワード入力
		if(authenticationLinkWithALS == ALS_LINK_DISABLED) {
			// 最大回数の要求
		    Integer maxCount = mVXAuthenticate.getMaxCountOfAdministratorPassword();
		    // 現在回数の要求
		    Integer currentCount= mVXAuthenticate.getCurrentCountOfAdministratorPassword();
		    // Example: max 5 and current 2 give 3; current 7 against max 5 gives -2, clamped to 0.
		    Integer remainCount = maxCount - currentCount;
		    if(remainCount < 0) {
		    	remainCount = 0;
		    }

			//管理者手順・・・パスワード入力UI
		    editPasswordDialog = new EditText(context);					            // Dialogビュー生成
		    editPasswordDialog.setHint(R.string.hintTextPassword);				// ヒントテキスト表示
		    editPasswordDialog.setText("");									    // デフォルト文字列
		    editPasswordDialog.setSingleLine(true);								// 一行入力
		    editPasswordDialog.setInputType(InputType.TYPE_CLASS_TEXT 
		    								| InputType.TYPE_TEXT_VARIATION_PASSWORD);	    // 英数字入力、パスワード非表示
		    
		    //***** テキストの生成
		    textDialogHelp.setText(" " + getString(R.string.dialogTitleHelpPasswordInput));
		    textDialogHelp.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		    textDialogWarring.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		    textDialogHelp.setTextSize(18.0f);
		    textDialogWarring.setTextSize(18.0f);

			linear.addView(textDialogHelp);
		    // 最大回数が有限値の場合のみ、入力可能残数
		    if(maxCount != 0) {
		    	if(remainCount < 10) {
				    //10回未満の場合
			    	textDialogWarring.setTextColor(Color.rgb(0xff, remainCount * 25, remainCount * 25));
		    	}
		    	
		    	String lastSpace = "";
				// 日本語表記のばあい・・・スペース不要
				Locale locale = getResources().getConfiguration().locale;
				String languageSetting = locale.getLanguage();
				// Japanese text gets no space after the number; every other language gets one
				// before the trailing text.
				if( languageSetting.equals("ja") ) {
					lastSpace = "";
				} 
				// それ以外の場合・・・後ろにスペースつける (後ろの日本語の区切りのため)
				else {
			    	lastSpace = " ";
			    }
		    	
		    	// Two or more tries pick the plural trailing string; 1 or 0 pick the singular one.
		    	if( remainCount > 1 ) {
		    		// 2回以上の場合、 残りXXX回のみ入力可能となります。
		    		textDialogWarring.setText( String.format(" %s%s%s" ,getString(R.string.dialogTitleWarringPasswordCountFirst), remainCount.toString() + lastSpace ,getString(R.string.dialogTitleWarringPasswordCountLaterPlural)));
		    	} else {
		    		// 1回以下の場合、 残りX回のみ入力可能となります。
		    		textDialogWarring.setText( String.format(" %s%s%s" ,getString(R.string.dialogTitleWarringPasswordCountFirst), remainCount.toString() + lastSpace ,getString(R.string.dialogTitleWarringPasswordCountLaterSingle)));
		    	}
		   		linear.addView(textDialogWarring);
		    }
		    linear.addView(editPasswordDialog);
		    // 「OKデフォルト」ボタンを作成
		    // パラメータ：オブジェクト、クリックリスナー
		    factory.setPositiveButton(R.string.dialogButtonPasswordInputOK, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface DialogInterface, int whichButton) {
					//AuthenticateLibraryにて抽象化されたメソッドの呼び出し。
		        	if(mVXAuthenticate == null) {
		        		// サービスが強制終了された場合、閉じる。
        		        Log.i(TAG, "showLoginDialog cancel because service died");
		    		    mCurrentAdministratorPassword = "casio_cancel";
		    		    ((ActiveAdministratorSetting) mContext.getApplicationContext()).setCurrentAdministratorPassword(mCurrentAdministratorPassword);
        	    	    alertDialog = null;
	    	            stopPackage("com.android.settings");
	    	    		finishAndRemoveTask();
	    	    		return;
        	    	}
		            // The Handler was created on the main thread in onCreate, so the message runs
		            // after this click returns, when the button has already dismissed the dialog.
		            Message message = myHandler.obtainMessage();
		            // A return of 0 means the password matched; any other value counts as a
		            // failure.
		            if(0 == mVXAuthenticate.verifyAdministratorPassword(editPasswordDialog.getText().toString())) {
        		        Log.i(TAG, "password is correct.");
	    	    		// パスワードが正しい。
	    	            message.what = PASSWORD_SUCCESS;
        			    //正解をActive側に渡す・・・メインダイアログとの受渡し部分
		    		    mCurrentAdministratorPassword = editPasswordDialog.getText().toString();
		    		    ((ActiveAdministratorSetting)mContext.getApplicationContext()).setCurrentAdministratorPassword(mCurrentAdministratorPassword);
		            } else {
		    	    	// パスワードが不正。
        		        Log.i(TAG, "password is incorrect.");
                        // 誤パス文字の消去
        			    mCurrentAdministratorPassword = "";
	    	            message.what = PASSWORD_FAILED;
		    		    // The dialog is rebuilt by MyHandler with a new field, so clearing this
		    		    // one only blanks the dismissed instance.
		    		    editPasswordDialog.setText("");
        			    //パスワードが不正・・・次のパスワード入力UIへ
		    		    ((ActiveAdministratorSetting)mContext.getApplicationContext()).setCurrentAdministratorPassword(mCurrentAdministratorPassword);
		            }
		    		// 結果をHandlerへ通知
		    		myHandler.sendMessage(message);
		    	}
		    });

	    	// 「CANCELデフォルト」ボタンを作成
		    factory.setNegativeButton(R.string.dialogButtonPasswordInputCancel, new DialogInterface.OnClickListener() {
		    	// Sets the cancel marker so that onStop on finishing resets the shared password to
		    	// empty.
		    	public void onClick(DialogInterface DialogInterface, int whichButton) {
			        Log.i(TAG, "showLoginDialog cancel");
				    mCurrentAdministratorPassword = "casio_cancel";
				    ((ActiveAdministratorSetting) mContext.getApplicationContext()).setCurrentAdministratorPassword(mCurrentAdministratorPassword);
		            stopPackage("com.android.settings");
		    		finishAndRemoveTask();
		    	}
		    });
		} else {
	    	// With the ALS link enabled there is no password field and no OK button; the dialog
	    	// only explains and offers Cancel.
	    	textDialogHelpTitle.setText(" " + getString(R.string.dialogTitleHelp));
	    	linear.addView(textDialogHelpTitle);
	    	// ボタン、クリックリスナーのみ
		    factory.setNegativeButton(R.string.dialogButtonPasswordInputCancel, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface DialogInterface, int whichButton) {
			        Log.i(TAG, "showLoginDialog cancel");
				    mCurrentAdministratorPassword = "casio_cancel";
				    ((ActiveAdministratorSetting) mContext.getApplicationContext()).setCurrentAdministratorPassword(mCurrentAdministratorPassword);
		            stopPackage("com.android.settings");
		    		finishAndRemoveTask();
		    	}
		    });
		}
	    // 以上のテンプレを表示
        Log.i(TAG, "showLoginDialog show");
    	// Overwrites the reference on every call; the earlier dialog was already dismissed by its
    	// own button.
    	alertDialog = factory.create();
        alertDialog.show();
	}

	//####### MyHandlerクラス ##########
	public class MyHandler extends Handler {
	    /**
	     * Runs on the main looper, because the no-argument Handler constructor binds to the
	     * creating thread, here onCreate's.
	     */
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case PASSWORD_SUCCESS:
	        	//解除APPのfinish
	    		finishAndRemoveTask();
	            break;
	        case PASSWORD_FAILED:
	        	//再度ログインダイアログを表示する
	    		showLoginDialog();
	            break;
	        default:
	            super.handleMessage(msg);
	        }
	    }
	}

    /**
     * Calls ActivityManager's forceStopPackage by reflection. Any exception, such as the method
     * being absent or the permission missing, is printed and ignored, so callers go on to finish
     * either way.
     */
    private void stopPackage(String packageName) {
        Log.i(TAG, "stop : " + packageName);
        try {
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            Method method = am.getClass().getMethod("forceStopPackage", String.class);
            method.invoke(am, packageName);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

}
