/*
 * Runs an administrator-settings screen for a remote authentication service. It binds to the
 * service, wraps the binder in an AuthenticateLibrary, and then either loads the stored values
 * into the controls or asks for the administrator password first; InitView keeps the controls
 * disabled until then. OK or F4 runs checkLinkALS and DisplaySave. DisplaySave writes the enable
 * flag, ALS link flag, failure count and new password in that order, stopping at the first nonzero
 * return code. The mSaved* fields hold the last stored values for checkChanged, and allowUSBStatus
 * is a snapshot of one shared preference that is written back if the screen closes with it
 * changed.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import jp.dradania.ht.activeauthenticate.IAuthenticateService;
import jp.dradania.ht.authenticatelibrary.AuthenticateLibrary;

/**
 * Acts as its own click and long-click listener: onClick dispatches on which view was pressed, and
 * onLongClick only reacts to the divider.
 */
public class ActiveAdministratorSettingActivity extends AppCompatActivity  implements View.OnClickListener, View.OnLongClickListener {

	private final String TAG = "ActiveASActivity";
	LinearLayout ll_linkoption;
	TextView textView_non_deletedata;

	Button button_setting;
	View divider_setting;

	private final int MAX_ADMINISTRATORPASSWORD_LENGTH = 32; //パスワードの最大長
   /**
    * These ids are passed to showDialog. The framework calls onCreateDialog once per id and reuses
    * the built dialog after that, which is why the password dialog is removed before it is shown
    * again.
    */
   private final int DIALOG_INPUT_PASS = 1;                          //アダミ具パスワード入力（確認)
   private final int DIALOG_ERROR_PASS_CONFIRM = 2;                   //入力パスワード不一致エラー
   private final int DIALOG_ERROR_INPUT_ERASETIMES = 3;                //入力したパスワード失敗回数不正
   private final int DIALOG_ERROR_SAVE_PASSWORD = 4;                   //現在の管理者パスワード設定エラー
   private final int DIALOG_ERROR_SAVE_ENABLEAUTHENTICATION = 5;       //認証有効未変更エラー
   private final int DIALOG_ERROR_SAVE_DATAERASE = 6;                  //データ削除設定エラー
   private final int DIALOG_ERROR_INPUTCHAR = 7;                       //文字列入力規制の 文字以外
   private final int DIALOG_ERROR_NOADMINISTRATORPASSWORD = 8;         //現在の管理者パスワード未設定
   private final int ATTENTION_DIALOG_MSG_NO_SAVE = 9;                  //注意(未保存) （複数行のダイアログ）
   private final int DIALOG_ERROR_LINKALS_FALSE = 10;                  //ALS連携エラーメッセージ
   private final int DIALOG_REQUEST_REBOOT = 11;                         //リブート要求メッセージ

   /**
    * Message codes posted to mHandler by the password dialog's OK button.
    */
   private final int PASSWORD_SUCCESS = 1;             // パスワード一致
   private final int PASSWORD_FAILED = 2;              // パスワード不一致
   /**
    * Values of getAdministratorAuthenticationLinkWithALS: 0 is tested in onServiceConnected and
    * DisplayView, and 1 selects the password form in createDialog.
    */
   private final int ALS_LINK_ENABLED = 0;             // リンク
   private final int ALS_LINK_DISABLED = 1;            // アンリンク

   ScrollView  scrollView1;
   /**
    * Set true when the count field parses to nonzero in onCreate, or to a count from 1 to 99 in
    * DisplayView, and cleared when authentication is saved as off.
    */
   boolean isEnableEraseData=false;


	/**
	 * When true, DisplaySave uses the ForSettingUser variant of each setter, which takes no
	 * current password.
	 */
	private Boolean				mIsSettingUser = false;                     //ユーザ設定モードか？ true:設定モード false:ALS判定までは同じだがアクセスエラーのときの判断材料になる
	/**
	 * Holds the password that verified in the dialog, or empty when the empty password verified on
	 * connect. It is passed as the credential to each non-setting-user setter and is replaced by a
	 * newly saved password.
	 */
	private String mCurrentAdministratorPassword = "";                      //設定されているパスワードを保持する。

	/**
	 * These three are the baseline checkChanged compares against; DisplayView loads them from the
	 * service, and DisplaySave updates each one right after its write returns 0.
	 */
	private Boolean             mSavedIsEnableAdministratorAuthentication=false;//起動時の保存情報 認証の有効無効
	private int                   mSavedCountEnableToEraseLocalDataAtSecurity=0;   //起動時の保存情報 パスワードを入力したときの許容する試行可能回数
	private  boolean             mSavedIsAdministratorAuthenticationLinkWithALS=true;   //起動時の保存情報 ALSと連携するか

   /**
    * Raw binder kept so the death recipient can be linked on connect and unlinked in binderDied or
    * onDestroy.
    */
   private IBinder vxauthBinder = null;

   private IAuthenticateService mServiceIf = null;

   private BroadcastReceiver mReceiver = null;

   /**
    * Mode read from the service on connect; checkLinkALS refuses a save with ALS link on while it
    * is 3, which is also its value before the service connects.
    */
   private int mAuthenticateMode = 3;

	//remote service
	IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
		@Override
		public void binderDied() {
			// The guard skips the work once onDestroy has already cleared vxauthBinder.
			if (vxauthBinder != null) {
				Log.e(TAG, "VXAuthenticateService is dead.");
				// Only the library wrapper is dropped, on the main thread that reads it, and
				// mServiceIf keeps its old value. Later clicks are ignored because mVXAuthenticate
				// is null.
				vxauthBinder.unlinkToDeath(this, 0);
				runOnUiThread(() -> mVXAuthenticate = null);
			}
		}
	};

	/**
	 * Runs on the main thread after onCreate returns, so all views and mHandler already exist when
	 * it fills the form or opens the dialog.
	 */
	private ServiceConnection serviceConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			vxauthBinder = service;
			try {
				// A failed link is only logged; the connection is still used, just without death
				// notice.
				vxauthBinder.linkToDeath(deathRecipient, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.d(TAG, "linkToDeath failed.");
			}

			mServiceIf = IAuthenticateService.Stub.asInterface(service);
			Log.i(TAG, "onServiceConnected");
			mVXAuthenticate = new AuthenticateLibrary();
			mVXAuthenticate.setServiceInterface(mServiceIf);
			mAuthenticateMode = mVXAuthenticate.getAuthenticateMode();
			// A setting-user flag of 0 selects the password-free ForSettingUser setters later in
			// DisplaySave.
			if (mVXAuthenticate.getCurrentUserEnableSettingFlag() == 0) {
				mIsSettingUser = true;
			}else{
				mIsSettingUser = false;
			}
			// Chooses the first screen. A query result of 0 shows the settings directly. With ALS
			// link, the dialog shows only a help text and Cancel. Otherwise the empty password is
			// tried: a 0 result shows the settings without a prompt, and any other result opens
			// the password form.
			if (mVXAuthenticate.getQueryAdministratorPassword() == 0 ) {
				DisplayView();
			} else if (mVXAuthenticate.getAdministratorAuthenticationLinkWithALS() == ALS_LINK_ENABLED) {//ALS連携あり
				showDialog(DIALOG_INPUT_PASS);
			} else if (mVXAuthenticate.verifyAdministratorPassword("") == 0) { //認証なしの場合
				DisplayView();
				mCurrentAdministratorPassword = "";
			}else{
				showDialog(DIALOG_INPUT_PASS);
			}
		}

		// Only the interface is cleared, so AdministratorPasswordChangeControlEnable stops
		// querying and shows the unchanged hint.
		public void onServiceDisconnected(ComponentName name) {
			mServiceIf = null;
			Log.i(TAG, "onServiceDisconnected");
		}
	};

	/**
	 * Null until onServiceConnected, and again after binderDied or onDestroy; the OK button, F4,
	 * DisplayView and the password dialog check it before use.
	 */
	private AuthenticateLibrary mVXAuthenticate = null;

	/**
	 * Order matters: the USB preference baseline is taken before anything can change it, the
	 * screen-off receiver and the service bind start early, and the views are looked up before
	 * InitView disables them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Title reads as the app name, two spaces, then "ver." and the package version name.
		setTitle( String.format( "%s  ver.%s", getString( R.string.app_name ), Util.getVersionName( this, this.getPackageName() ) ) );

		getInitSharedPreference();
		// ホームキーやタッチしたときなどの画面OFFを検出する
		registerBroadcastReceiver();

		// 認証系デーモンに接続
		// サービスの開始
		ComponentName cn = new ComponentName(AUTHENTICATIONSERVICE_PACKAGE, AUTHENTICATIONSERVICE_CLASS);
		Intent it = new Intent();
		it.setComponent(cn);

		// サービスを開始
		if (!bindService(it, serviceConn, Context.BIND_AUTO_CREATE)) {
			// A failed bind is only logged; with no connect callback the controls stay as InitView
			// left them.
			Log.i(TAG, "binService Error");
		}

		buttonMainOk = (Button)findViewById(R.id.buttonMainOk);
		buttonMainOk.setOnClickListener(this);

		buttonMainCancel = (Button)findViewById(R.id.buttonMainCancel);
		buttonMainCancel.setOnClickListener(this);

		editTimes = (EditText)findViewById(R.id.editLimitNmber);
		editPassword = (EditText)findViewById(R.id.editPassword);
		// IME_FLAG_NO_FULLSCREEN 以外の全フラグを設定
		editPassword.setImeOptions( ~EditorInfo.IME_FLAG_NO_FULLSCREEN );
		editConfirmPassword = (EditText)findViewById(R.id.editConfirmPassword);
		textNumberofTimesTitle = (TextView)findViewById(R.id.textNumberofTimesTitle);
		textNumberofTimesUnit = (TextView)findViewById(R.id.textNumberofTimesUnit);

		textChangePasswordTitle = (TextView)findViewById(R.id.textChangePasswordTitle);
		textPasswordGuide = (TextView)findViewById(R.id.textPasswordGuide);
		textConfirmPasswordGuide = (TextView)findViewById(R.id.textConfirmPasswordGuide);


		//データ消去設定関係
		textEraceDataGuide =  (TextView)findViewById(R.id.textEraceDataGuide);
		textEnableEraseData = (TextView)findViewById(R.id.textEnableEraseData);
		textView_non_deletedata = (TextView)findViewById(R.id.textView_non_deletedata);
		space1 = (Space) findViewById(R.id.space1);
		button_setting =(Button) findViewById(R.id.button_setting);
		button_setting.setOnClickListener(this);
		// The divider is made long-clickable so onLongClick can reveal button_setting, which opens
		// SettingsActivity.
		divider_setting =  findViewById(R.id.divider_setting);
		divider_setting.setLongClickable(true);
		divider_setting.setClickable(true);
		divider_setting.setOnLongClickListener(this);

		switchEnableAuthentication = (Switch)findViewById(R.id.switchEnableAuthentication);
		// Turns the four dependent control groups on or off together; setChecked in DisplayView
		// and InitView also fires this when the state actually changes.
		switchEnableAuthentication.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonview,
										 boolean isCheck) {
				if (isCheck == true ){
					EnableElaseDataControlEnable(true);
					PasswordFailureCountControlEnable(true);
					AdministratorPasswordChangeControlEnable(true);
					EnableLinkALSControlEnable(true);
				} else {
					EnableElaseDataControlEnable(false);
					PasswordFailureCountControlEnable(false);
					AdministratorPasswordChangeControlEnable(false);
					EnableLinkALSControlEnable(false);
				}
			}
		});
		// A blank or non-numeric count counts as 0 here and leaves isEnableEraseData false.
		int countTimes = 0;
		String timesStr = editTimes.getText().toString();
		if (!timesStr.isEmpty()) {
			try {
				countTimes = Integer.parseInt(timesStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (countTimes == 0) {
			isEnableEraseData= false;
		} else  {
			isEnableEraseData= true;
		}


		// Decides early whether the missing-package note is visible; the InitView call that
		// follows only disables the group and leaves that visibility alone.
		PasswordFailureCountControlEnable(true);
		switchLinkALS = (Switch)findViewById(R.id.switchLinkALS);
		// Checked (linked) hides ll_linkoption and shows space1; unchecked shows ll_linkoption and
		// hides space1.
		switchLinkALS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonview,
										 boolean isCheck) {
				LinkALSControlEnable(isCheck);
			}
		});

		textLinkALSGuide= (TextView)findViewById(R.id.textLinkALSGuide);
		scrollView1 =(ScrollView)findViewById(R.id.scrollView1);
		ll_linkoption =(LinearLayout)findViewById(R.id.ll_linkoption);


		InitView();

		// Handles the dialog result after the click callback has returned. On failure the cached
		// dialog is removed so createDialog rebuilds it, with a fresh password field and an
		// updated remaining-count line.
		mHandler = new Handler(){
			@Override public void handleMessage(Message msg){
				switch (msg.what) {
					case PASSWORD_SUCCESS:
						DisplayView();
						break;
					case PASSWORD_FAILED:
						//パスワード入力ダイアログを再表示
						ActiveAdministratorSettingActivity.this.removeDialog(DIALOG_INPUT_PASS);
						ActiveAdministratorSettingActivity.this.showDialog(DIALOG_INPUT_PASS);
						break;
					default:
						super.handleMessage(msg);

				}
			}
		};


	}
	 Handler mHandler;

	/**
	 * Unregisters the receiver, ignoring any error if it is already gone, then drops the death
	 * link and the bind. Last, it restores the USB preference when it differs from the baseline,
	 * so a change not adopted by a save does not outlive the screen.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		try {
			unregisterBroadcastReceiver();
		} catch (Exception e){

		}
		if (vxauthBinder != null) {
			vxauthBinder.unlinkToDeath(deathRecipient, 0);
		}
		unbindService(serviceConn);

		mVXAuthenticate = null;
		vxauthBinder = null;
		if (isSharedPreferenceChange() == true) {
			restoreSharedPreference();
		}
		super.onDestroy();

	}
	/**
	 * Returns false only when both switches are on while mAuthenticateMode is 3. For example, mode
	 * 3 with both switches on blocks the save with DIALOG_ERROR_LINKALS_FALSE, while mode 3 with
	 * authentication off passes.
	 */
	public boolean checkLinkALS(){

		Boolean isAuthenticationCheked =  switchEnableAuthentication.isChecked();
		Boolean isLinkALSChecked =  switchLinkALS.isChecked(); //ALSと連携する場合はtrue
		if (isAuthenticationCheked == true) {
			if (isLinkALSChecked == true && mAuthenticateMode == 3 ){
				return false;
			}
		}
		return true;
	}


	/**
	 * OK does nothing until the service wrapper exists, then checks the ALS rule and saves; the
	 * reboot request appears only when DisplaySave returns true. Cancel warns before discarding
	 * changes.
	 */
	public void onClick(View view) {
		boolean ret;
		if (view == buttonMainOk){
			if (mVXAuthenticate == null) {
				return;
			}
			//エラーダイアログ
			if (!checkLinkALS()) {
				showDialog(DIALOG_ERROR_LINKALS_FALSE);
				return;
			}
			ret = DisplaySave();
			if (ret == true) {
				showDialog(DIALOG_REQUEST_REBOOT);
			}
		}else if (view == buttonMainCancel){
			//変更が有る場合
			if (checkChanged()) {
				showDialog(ATTENTION_DIALOG_MSG_NO_SAVE);
				return;
			}
			finish();
		} else if(view == button_setting){
			// Opened from the application context; this is the screen whose USB preference changes
			// the baseline logic tracks.
			startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false when the button is already visible, so the long press is not consumed a
		// second time.
		if (v.getId() == R.id.divider_setting){
			if(button_setting.getVisibility() == View.VISIBLE){
				return false;
			}
			button_setting.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}



	/**
	 * F4 mirrors the OK button, and F1 or Back mirror Cancel. Every path returns true, so all
	 * other keys are consumed here as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_F4:
			if (mVXAuthenticate == null) {
				break;
			}
			if (checkLinkALS()) {
				ret = DisplaySave();
				if (ret == true) {
					showDialog(DIALOG_REQUEST_REBOOT);
				}
			} else {
				showDialog(DIALOG_ERROR_LINKALS_FALSE);
			}
			break;
		case KeyEvent.KEYCODE_F1:
		case KeyEvent.KEYCODE_BACK:
			//変更が有る場合
			if (checkChanged()) {
				showDialog(ATTENTION_DIALOG_MSG_NO_SAVE);
				return true;
			}
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	//change id chek
	public boolean checkChanged() {
		//status changes of OptionItem
		if (switchEnableAuthentication.isChecked() != mSavedIsEnableAdministratorAuthentication) {
	        	// Compares the switches with the saved baseline before looking at the text fields.
	        	return true;
		}
		if (switchLinkALS.isChecked() != mSavedIsAdministratorAuthenticationLinkWithALS ) {
	        	return true;
	    }
		// The count field is parsed the same way as at save time, so a blank field matches a
		// stored 0 and shows no change.
		int countTimes = 0;
		String timesStr = editTimes.getText().toString();
		if (!timesStr.isEmpty()) {
			try {
				countTimes = Integer.parseInt(timesStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mSavedCountEnableToEraseLocalDataAtSecurity != countTimes) {
	        	return true;
	    }
		// Any typed password counts as a change, even while ALS link is on and DisplaySave would
		// not use it.
		if ( editPassword.getText().length() >0 || editConfirmPassword.getText().length() > 0 ) {
				return true;
		}


		// Even with no field changed, a USB preference that differs from its baseline is enough to
		// warn.
		if(isSharedPreferenceChange() == true){
			return true;
		}
		return false;
	}

	/**
	 * Closes the activity whenever the screen turns off; onDestroy then restores the preference if
	 * it changed. Screen-on is received but does nothing.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_SCREEN_OFF)) { // 画面OFF
					ActiveAdministratorSettingActivity.this.finish();
				} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				}
		    }
		};
		registerReceiver(mReceiver, filter);
	}

	private void unregisterBroadcastReceiver() {
		// The field is nulled so a second call does nothing.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Returns true only when every write it attempts returns 0. Input is checked first, then the
	 * writes run in a fixed order. Each success updates its baseline at once, so a later failure
	 * leaves earlier writes stored, and checkChanged then reports only what is left.
	 */
	private boolean DisplaySave() {
		Integer RetCode = 0;

		Boolean isAuthenticationCheked =  switchEnableAuthentication.isChecked();
		Boolean isLinkALSChecked =  switchLinkALS.isChecked(); //ALSと連携する場合はtrue
		String newPassword = "";
		// Turning authentication off clears the form and sets ALS link back on; only the enable
		// flag is then written before the early return at the accessibility step.
		if (isAuthenticationCheked == false) { //認証範囲まで設定を変更
			isEnableEraseData = false;
			editTimes.setText("");
			editPassword.setText("");
			editConfirmPassword.setText("");
			switchLinkALS.setChecked(true);
		}else {
			// Password rules apply only without ALS link. Both fields must match, and a non-empty
			// entry must be 1 to 32 letters or digits. Two empty fields pass only when the empty
			// password does not verify. For example, "abc" against "abd" fails the match, and
			// "ab-c" typed twice fails the pattern.
			if (!isLinkALSChecked) {
				newPassword = editPassword.getText().toString();
				String reNewPassword = editConfirmPassword.getText().toString();
				if( !newPassword.equals(reNewPassword) ){
					showDialog(DIALOG_ERROR_PASS_CONFIRM);
					editPassword.requestFocus();//データセットした入力フィールドにフォーカスする
					return false;
				} else if (!newPassword.isEmpty()){
					//入力チェック文字列の大きさ
					if ( (newPassword.length() > MAX_ADMINISTRATORPASSWORD_LENGTH) || !newPassword.matches("^[a-zA-Z0-9]+$")) {
						showDialog(DIALOG_ERROR_INPUTCHAR);
						editPassword.requestFocus();//データセットした入力フィールドにフォーカスする
						return false;
					}
				}

				if ( mVXAuthenticate.verifyAdministratorPassword("") == 0 ) { //現在の管理者パスワード未設定
					//未設定の場合で今回のパスワード入力がない場合はエラー
					if ( newPassword.isEmpty() ) {
						showDialog(DIALOG_ERROR_NOADMINISTRATORPASSWORD);
						editPassword.requestFocus();//データセットした入力フィールドにフォーカスする
						return false;
					}
				}
			}
		}

		// Setting users skip the credential; other users pass the password verified in the dialog.
		if(mIsSettingUser){
			RetCode =  mVXAuthenticate.setEnableAdministratorAuthenticationForSettingUser(isAuthenticationCheked);
		} else {
			RetCode =  mVXAuthenticate.setEnableAdministratorAuthentication(mCurrentAdministratorPassword,isAuthenticationCheked);
		}
		if(RetCode!=0){
			showDialog(DIALOG_ERROR_SAVE_ENABLEAUTHENTICATION);
			Log.e(TAG, "Error Save Enable AdministratorAuthentication:"+RetCode.toString());
			return false;
		}
		// Updated only after the service accepted the change, so a refused save still shows as
		// unsaved.
		mSavedIsEnableAdministratorAuthentication = isAuthenticationCheked;
		// Once the first write is stored, the current USB preference becomes the new baseline for
		// isSharedPreferenceChange and restoreSharedPreference; a save refused before it keeps the
		// old one.
		allowUSBStatus = isAllowUSB();

		// With authentication off, the service name is removed from the enabled accessibility list
		// and split-screen blocking is written as 0; the link, count and password writes are
		// skipped.
		if (!isAuthenticationCheked){
			//アクセシビリティサービスを無効化
			disableAccessibilityService("jp.dradania.vx.util.activemenu.activeadministratorsetting/jp.dradania.vx.util.activemenu.activeadministratorsetting.ActiveAdministratorSettingService");
            disableSplitScreen(false);
	        return true;
		}
		else{
			//アクセシビリティサービスを有効化
			enableAccessibilityService("jp.dradania.vx.util.activemenu.activeadministratorsetting/jp.dradania.vx.util.activemenu.activeadministratorsetting.ActiveAdministratorSettingService");
		}

		// The ALS link error reuses the data-erase message dialog.
		if(mIsSettingUser){
			RetCode =  mVXAuthenticate.setAdministratorAuthenticationLinkWithALSForSettingUser(isLinkALSChecked);
		} else {
			RetCode =  mVXAuthenticate.setAdministratorAuthenticationLinkWithALS(mCurrentAdministratorPassword,isLinkALSChecked);
		}
		if(RetCode!=0){
			showDialog(DIALOG_ERROR_SAVE_DATAERASE);
			Log.e(TAG, "Error Save Link Administrator:"+RetCode.toString());
			return false;
		}
		mSavedIsAdministratorAuthenticationLinkWithALS = isLinkALSChecked;

		// The failure count is written only without ALS link; an empty or unparsable field stores
		// 0.
		if (!isLinkALSChecked  ){ //ALSlinkOption configure
			int countTimes = 0;
			String timesStr = editTimes.getText().toString();
			if (!timesStr.isEmpty()) {
				try {
					countTimes = Integer.parseInt(timesStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(mIsSettingUser){
				RetCode =  mVXAuthenticate.setMaxCountOfAdministratorPasswordForSettingUser(countTimes);
			} else {
				RetCode =  mVXAuthenticate.setMaxCountOfAdministratorPassword(mCurrentAdministratorPassword,countTimes);
			}
			if(RetCode!=0){
				showDialog(DIALOG_ERROR_SAVE_DATAERASE);
				Log.e(TAG, "Error Save MaxCount  AdministratorPassword:"+RetCode.toString());
				return false;
			}
			mSavedCountEnableToEraseLocalDataAtSecurity = countTimes;
		}


		if (!isLinkALSChecked  && !newPassword.isEmpty()){ //アンリンクは入力があれば
			if(mIsSettingUser){
				RetCode =  mVXAuthenticate.setAdministratorPasswordForSettingUser(newPassword);
			} else {
				RetCode =  mVXAuthenticate.setAdministratorPassword(mCurrentAdministratorPassword,newPassword);
			}
			if(RetCode!=0){
				showDialog(DIALOG_ERROR_SAVE_PASSWORD);
				Log.e(TAG, "Error Save Administraotrpassword:"+RetCode.toString());
				return false;
			}
			// The fields are cleared, and the new password becomes the credential for later setter
			// calls while this screen stays open.
			editPassword.getEditableText().clear();
			editConfirmPassword.getEditableText().clear();
			mCurrentAdministratorPassword =  newPassword;
		}
		// Reached only after a full save with authentication on; writes 1 to the split-screen
		// setting.
		disableSplitScreen(true);
		return true;

	}

	 Space space1;



	/**
	 * Resets the baselines to defaults, then overwrites them from the service: a nonzero enable
	 * value means on, and the link flag is on only for ALS_LINK_ENABLED. Loading the switches can
	 * fire their listeners, and the enable calls at the end make the dependent controls follow the
	 * stored enable flag.
	 */
	private void DisplayView() {
    	if (mVXAuthenticate == null ) {
    		return;
    	}
	   boolean isEraseSetEnabled = false;

       mSavedIsEnableAdministratorAuthentication = false;
       mSavedCountEnableToEraseLocalDataAtSecurity = 0;
       mSavedIsAdministratorAuthenticationLinkWithALS = true; // ALSと連携するか
    	//現在の管理者パスワードのデータ消去設定を取得
    	if(mVXAuthenticate.getEnableAdministratorAuthentication() != 0){
    		mSavedIsEnableAdministratorAuthentication =   true;
    	}
    	mSavedCountEnableToEraseLocalDataAtSecurity =mVXAuthenticate.getMaxCountOfAdministratorPassword();

    	// Only counts 1 to 99 mark data erase as set; 0 or 100 leave it false, although the field
    	// still shows the number.
    	if(mSavedCountEnableToEraseLocalDataAtSecurity >0 && mSavedCountEnableToEraseLocalDataAtSecurity <100 ){
    			isEraseSetEnabled =   true;
    	}
    	if(mVXAuthenticate.getAdministratorAuthenticationLinkWithALS() == ALS_LINK_ENABLED){
	        mSavedIsAdministratorAuthenticationLinkWithALS = true;
    	} else {
	        mSavedIsAdministratorAuthenticationLinkWithALS = false;
    	}

        //Displayに表示する。
       switchEnableAuthentication.setChecked(mSavedIsEnableAdministratorAuthentication);
       switchLinkALS.setChecked(mSavedIsAdministratorAuthenticationLinkWithALS);// ALS
       // The count always appears as digits, so a stored 0 shows as "0" rather than blank.
       editTimes.setText(String.valueOf(mSavedCountEnableToEraseLocalDataAtSecurity));
	   isEnableEraseData = isEraseSetEnabled;

		// These are the controls InitView disabled while waiting for the service.
		switchEnableAuthentication.setEnabled(true);
		button_setting.setEnabled(true);

		EnableLinkALSControlEnable( mSavedIsEnableAdministratorAuthentication );
		EnableElaseDataControlEnable ( mSavedIsEnableAdministratorAuthentication );
		PasswordFailureCountControlEnable(mSavedIsEnableAdministratorAuthentication);
		AdministratorPasswordChangeControlEnable(mSavedIsEnableAdministratorAuthentication);

		buttonMainOk.setEnabled(true);

	}

	/**
	 * Puts the form into a disabled default state (authentication off, link on, no count) until
	 * onServiceConnected decides what to show.
	 */
	private void InitView() {
       switchEnableAuthentication.setChecked(false);
       switchLinkALS .setChecked(true);
       editTimes.setText("");
       switchEnableAuthentication.setEnabled(false);
		button_setting.setEnabled(false);
	   EnableLinkALSControlEnable( false );
		EnableElaseDataControlEnable ( false );
		PasswordFailureCountControlEnable(false);
		AdministratorPasswordChangeControlEnable(false);
       buttonMainOk.setEnabled(false);
	}



    /**
     * Framework hook for showDialog. When createDialog returns null for the password prompt before
     * the service connects, no dialog appears.
     */
    protected Dialog onCreateDialog(int id) {
    	return createDialog(id);
    }

    /**
     * Builds each dialog by id; the password prompt reads the service state when it is built, so
     * its remaining-count line is only as fresh as the last rebuild.
     */
    private Dialog createDialog(int id) {
    	Dialog dialog = null;
        AlertDialog.Builder alertDialogBuilder = null;
    	switch(id){
    	case DIALOG_INPUT_PASS:
    		if (mVXAuthenticate == null) {
    			return null;
    		}

    		LinearLayout linearLayoutForPass = new LinearLayout(this);
    		TextView  textHeadDialog= new TextView(this);
    		TextView  textCountDialog= new TextView(this);
    		TextView  textProductidDialog= new TextView(this);

    		int AdministrosterAuthenticationLinkWithALS =mVXAuthenticate.getAdministratorAuthenticationLinkWithALS();
    		linearLayoutForPass.setOrientation(LinearLayout.VERTICAL);

    		// The password form, with its count line and input field, exists only without ALS
    		// link; otherwise the dialog holds just a help line.
    		if(AdministrosterAuthenticationLinkWithALS == ALS_LINK_DISABLED) {
    			Integer MaxCountOfAdministratorPassword =mVXAuthenticate.getMaxCountOfAdministratorPassword();
    			Integer CurrentCountOfAdministratorPassword =mVXAuthenticate.getCurrentCountOfAdministratorPassword();

    			// Remaining tries are the maximum minus the used count, floored at 0; for example,
    			// a maximum of 5 with 3 used gives 2.
    			Integer tLeftCount = (MaxCountOfAdministratorPassword - CurrentCountOfAdministratorPassword); //残数
    			if(tLeftCount<0)tLeftCount=0;

    			//パスワード入力フィールド作成
    			editPasswordDialog = new EditText(this);
    			editPasswordDialog.setHint(R.string.hintTextPassword);
    			editPasswordDialog.setText("");
    			editPasswordDialog.setSingleLine(true);
    			//パスワードとして入力された文字は伏せ字になる
    			editPasswordDialog.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);

    			textHeadDialog.setText(" "+getString(R.string.dialogTitleHelpPasswordInput));
			   	textHeadDialog.setTextColor(Color.rgb(255, 255, 255));//白色
			   	textCountDialog.setTextColor(Color.rgb(255, 255, 255));

				textHeadDialog.setTextSize(18); // Textsizeを変更
			   	textCountDialog.setTextSize(18); // Textsizeを変更
    			linearLayoutForPass.addView(textHeadDialog);

    			//残り回数が少ないほど赤色
    			if (MaxCountOfAdministratorPassword != 0) {
    			    // A maximum of 0 hides the count line. Below 10 tries the text moves from
    			    // white toward red, with green and blue set to tries times 25; for example, 9
    			    // left gives (255,225,225) and 0 gives pure red.
    			    if(tLeftCount < 10 ) {
    					textCountDialog.setTextColor(Color.rgb(255, tLeftCount*25, tLeftCount*25));
    			    }
    				String leftcounStr;
    				// Japanese text gets no space after the number; other languages get one before
    				// the trailing phrase.
    				if( getResources().getConfiguration().locale.getLanguage().equals("ja")){
    					leftcounStr = tLeftCount.toString();
    				} else {
    					leftcounStr = tLeftCount.toString()+" ";
    				}

    			    // Counts above 1 take the plural suffix, and 1 or 0 take the singular one.
    			    if(tLeftCount > 1) {
    			    	textCountDialog.setText(String.format(" %s%s%s", getString(R.string.dialogTitleWarringPasswordCountFirst),leftcounStr,getString(R.string.dialogTitleWarringPasswordCountLaterPlural)));
    			    }
    			    else {
    			       	textCountDialog.setText(String.format(" %s%s%s", getString(R.string.dialogTitleWarringPasswordCountFirst),leftcounStr,getString(R.string.dialogTitleWarringPasswordCountLaterSingle)));
    			    }
    				linearLayoutForPass.addView(textCountDialog);
    			}

    			linearLayoutForPass.addView(editPasswordDialog);

    		}else{ //ALS
    			textProductidDialog.setText(" "+getString(R.string.dialogTitleHelp));
    			linearLayoutForPass.addView(textProductidDialog);
    		}

    		View titleLayout = RelativeLayout.inflate(this, R.layout.dialog_title, null);
    		//ダイアログタイトルに表示するアイコン
    		ImageView iconImageView = (ImageView)titleLayout.findViewById(R.id.imageView);
    		//タイトルのアイコンとして、メニューのアイコンを使う
    		iconImageView.setImageDrawable(Util.getIconByPackageName(this, this.getPackageName()));

    		// ダイアログ設定
    		alertDialogBuilder = new AlertDialog.Builder(this);

    		alertDialogBuilder.setCustomTitle(titleLayout);
    		alertDialogBuilder.setView(linearLayoutForPass);

    		// Only the password form gets an OK button; in ALS mode Cancel, which finishes the
    		// activity, is the only way out.
    		if(AdministrosterAuthenticationLinkWithALS ==ALS_LINK_DISABLED) { //アンリンク
	        	// OKボタンの設定
    			alertDialogBuilder.setPositiveButton(R.string.dialogButtonPasswordInputOK, new DialogInterface.OnClickListener() {

	            	@Override
	            	public void onClick(DialogInterface dialog, int which) {
	            		Message msg = mHandler.obtainMessage();


	            		// The result is posted to mHandler, which handles it only after this click
	            		// callback returns. On a match it shows the settings, and on a mismatch it
	            		// reopens this dialog (none, once the service has died).
	            		if ( mVXAuthenticate != null && mVXAuthenticate.verifyAdministratorPassword(editPasswordDialog.getText().toString()) == 0 ) {//パスワード一致
	            			msg.what = PASSWORD_SUCCESS;

	            			// This is the credential later passed to the non-setting-user setters
	            			// in DisplaySave.
	            			mCurrentAdministratorPassword =   editPasswordDialog.getText().toString();
	            		} else {	            	//パスワード不一致
	            			// A wrong entry also clears any earlier credential and the typed text.
	            			mCurrentAdministratorPassword ="";
	            			msg.what = PASSWORD_FAILED;
	            			editPasswordDialog.setText("");
	            		}
	            		mHandler.sendMessage(msg);
	            	}
	            });

    			//キャンセルボタンの設定
    			alertDialogBuilder.setNegativeButton(R.string.dialogButtonPasswordInputCancel, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					finish();
    				}
    			});
    		}else{ //ALS
    			//キャンセルボタン
    			alertDialogBuilder.setNegativeButton(R.string.dialogButtonPasswordInputCancel, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					finish();
    				}
    			});
    		}
    		// Non-cancelable, so Back or an outside tap cannot dismiss the prompt, and the buttons
    		// are the only way out.
    		alertDialogBuilder.setCancelable(false);

    		// ダイアログ生成
    		dialog = alertDialogBuilder.create();
    	break;
    	// All error ids share one single-button message dialog.
    	case DIALOG_ERROR_PASS_CONFIRM:
    	case DIALOG_ERROR_INPUT_ERASETIMES:
    	case DIALOG_ERROR_SAVE_PASSWORD:
    	case DIALOG_ERROR_SAVE_ENABLEAUTHENTICATION:
    	case DIALOG_ERROR_SAVE_DATAERASE:
    	case DIALOG_ERROR_NOADMINISTRATORPASSWORD:
    	case DIALOG_ERROR_INPUTCHAR:
    	case DIALOG_ERROR_LINKALS_FALSE:

    		dialog = showErrorAlertDialog(id);
    		break;
    	// Close discards the changes and leaves; Cancel only dismisses the warning and keeps the
    	// screen open with its edits.
    	case ATTENTION_DIALOG_MSG_NO_SAVE: //変更
    		alertDialogBuilder = new AlertDialog.Builder(this);
    		alertDialogBuilder.setTitle(R.string.attentionDialogTitle);
			alertDialogBuilder.setMessage(R.string.attentionDialogMsgNoSave);
    		//OKボタンの設定
			alertDialogBuilder.setPositiveButton(R.string.attentionDialogButtonClose, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
					// Restored here before finish, so the check in onDestroy finds no difference.
					restoreSharedPreference();
    				finish();
    			}
    		});
    		//キャンセルボタンの設定
    		alertDialogBuilder.setNegativeButton(R.string.attentionDialogButtonCancel, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		});

    		alertDialogBuilder.setCancelable(false);

    		// ダイアログ生成
    		dialog = alertDialogBuilder.create();
    		break;
    	// The Yes button only closes the screen; this dialog itself triggers no reboot.
    	case DIALOG_REQUEST_REBOOT: //リブートリクエストを出す
    		alertDialogBuilder = new AlertDialog.Builder(this);
    		alertDialogBuilder.setTitle(R.string.attentionDialogTitle);
    		alertDialogBuilder.setMessage(R.string.msg_reboot_request);
    		//OKボタンの設定
			alertDialogBuilder.setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
    		alertDialogBuilder.setCancelable(false);
    		// ダイアログ生成
    		dialog = alertDialogBuilder.create();
			break;
    	default:
    		break;
    	}
		return dialog;

    }
    /**
     * Maps an error id to its message, and unknown ids get the system error text. Close only
     * dismisses, leaving the form as it was for correction.
     */
    private Dialog showErrorAlertDialog(int id) {
   	 	int messageId;
   	 	switch (id) {
   	 	 case DIALOG_ERROR_PASS_CONFIRM:
   	 		 messageId = R.string.dialogMessageErrorPassword; //入力したパスワード不一致
   	 		 break;
   	 	 case DIALOG_ERROR_SAVE_PASSWORD:
   	 		messageId = R.string.dialogMessageErrorSavePassword; //現在の管理者パスワード設定エラー
   	 		 break;
   	 	 case DIALOG_ERROR_INPUT_ERASETIMES:
   	 		messageId = R.string.dialogMessageErrorEraseTimes; //入力したパスワード失敗回数不正
   	 		 break;
   	     case DIALOG_ERROR_SAVE_ENABLEAUTHENTICATION:
   	    	 messageId = R.string.dialogMessageErrorSaveEnableAuthentication; //認証有効設定エラー
   	    	 break;
   	     case DIALOG_ERROR_SAVE_DATAERASE:
   	    	 messageId = R.string.dialogMessageErrorSaveDataErase; //データ消去設定エラー
   	    	 break;
   	     case DIALOG_ERROR_NOADMINISTRATORPASSWORD:
   	    	 messageId = R.string.dialogMessageErrorNoPassword; //現在の管理者パスワード未設定
   	    	 break;
   	     case DIALOG_ERROR_INPUTCHAR:
   	    	 messageId = R.string.dialogMessageErrorInputChar; //入力文字列エラー
   	    	 break;
   	     case DIALOG_ERROR_LINKALS_FALSE:
   	    	 messageId = R.string.dialogMessageErrorLinkALSFalse; //ALS連携設定エラー
   	    	 break;
   	 	 default:
   	 		 messageId = R.string.dialogMessageErrorSystem; //システムエラー
      		 break;
   	 	}
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	AlertDialog dialog = alertDialogBuilder.setTitle(R.string.dialogTitleError)
		 .setMessage(messageId).setPositiveButton(R.string.dialogButtonClose,new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
			 }
		 }).create();

	    	dialog.setCancelable(false);
	    	return dialog;

   }
   private void EnableElaseDataControlEnable(boolean isEnable) {
	   textEraceDataGuide.setEnabled(isEnable);
	   textEnableEraseData.setEnabled(isEnable);
   }

   /**
    * button_setting is enabled and disabled with the authentication switch, while its visibility
    * is controlled only by onLongClick.
    */
   private void EnableLinkALSControlEnable(boolean isEnable){


       switchLinkALS.setEnabled(isEnable);
       textLinkALSGuide.setEnabled(isEnable);
	   button_setting.setEnabled(isEnable);
   }
	/**
	 * The argument is the link switch state, so true hides the local options.
	 */
	private void LinkALSControlEnable(boolean isEnable) {
		if ( isEnable ) {
			ll_linkoption.setVisibility(View.GONE);
			space1.setVisibility(View.VISIBLE);
		} else {
			ll_linkoption.setVisibility(View.VISIBLE);
			space1.setVisibility(View.GONE);

		}
	}

   /**
    * When enabling with the data-delete package missing, the note is shown and the method returns
    * before the count controls, so they stay disabled as InitView left them. Otherwise the note is
    * hidden and the controls follow isEnable.
    */
   private void PasswordFailureCountControlEnable  (boolean isEnable) {
		if ( isEnable ) {
			if (!Util.isApkInstalled(this, ACTIVEDELETEDATA_PACKAGE)){
				textView_non_deletedata.setVisibility(View.VISIBLE);
				textView_non_deletedata.setEnabled(isEnable);//個別に行う
				return;
			} else {
				textView_non_deletedata.setVisibility(View.GONE);
			}
		}
		editTimes.setEnabled(isEnable);
		textNumberofTimesTitle.setEnabled(isEnable);
		textNumberofTimesUnit.setEnabled(isEnable);
		textView_non_deletedata.setEnabled(isEnable);
   }

   /**
    * Besides enabling the fields, it sets the hint: empty when the empty password verifies, which
    * means a new one is required, and the unchanged hint otherwise.
    */
   private void AdministratorPasswordChangeControlEnable  (boolean isEnable) {

		editPassword.setEnabled(isEnable);
   	   editConfirmPassword.setEnabled(isEnable);
   	   textChangePasswordTitle.setEnabled(isEnable);
   	   textPasswordGuide.setEnabled(isEnable);
   	   textConfirmPasswordGuide.setEnabled(isEnable);
       // Before the service connects mServiceIf is null, and after it dies mVXAuthenticate is.
       // The check stops there and the "unchanged" hint is shown.
       if (mServiceIf != null && mVXAuthenticate != null && mVXAuthenticate.verifyAdministratorPassword("") == 0) {
          	editPassword.setHint("");//無し
       } else {
       		editPassword.setHint(R.string.hintTextUnchnged);//変更しないの
       }
	}
   	/**
   	 * View references filled in onCreate by findViewById; none are valid before setContentView.
   	 */
   	Switch switchEnableAuthentication;
	Switch switchLinkALS;
   	Button buttonMainOk;
   	Button buttonMainCancel;
   	EditText editTimes;
   	EditText  editPassword;
   	EditText  editConfirmPassword;
   	TextView textEraceDataGuide;
   	TextView textEnableEraseData;

   	TextView textLinkALSGuide;

   	TextView textNumberofTimesTitle;
   	TextView textNumberofTimesUnit;
   	TextView textChangePasswordTitle;
   	TextView textPasswordGuide;

   	TextView textConfirmPasswordGuide;

   	/**
   	 * Recreated each time the password dialog is built, and read by that dialog's OK button.
   	 */
   	EditText editPasswordDialog;

	private static final String ACTIVEDELETEDATA_PACKAGE = "jp.dradania.vx.util.activemenu.activedeletedata";
	/**
	 * Key in the default preferences file named after the package plus "_preferences".
	 */
	private static final String KEY_PREF_SWITCH_ALLOW_USB = "switch_allow_usb";
    private static final boolean DISABLE_SPLIT_SCREEN = true;
	private static final String AUTHENTICATIONSERVICE_PACKAGE = "jp.dradania.ht.activeauthenticate";
	private static final String AUTHENTICATIONSERVICE_CLASS = "jp.dradania.ht.activeauthenticate.AuthenticateService";
    /**
     * Baseline USB preference taken in onCreate and again after a save's first write; used by
     * isSharedPreferenceChange and restoreSharedPreference.
     */
    boolean allowUSBStatus = false;

	 /**
	  * Appends the component name to the colon-separated enabled list if a substring test does not
	  * find it, or writes it alone when the list is empty, then turns accessibility on. Writing
	  * secure settings needs the system permission for them.
	  */
	 public void enableAccessibilityService(String sName) {
		 ContentResolver cr = getContentResolver();
		 //現在のAccessibillityServiceの状態を取得
		 String enableServicesSettings = Settings.Secure.getString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		 //SETTING情報がなければ新規登録
		 String set = "";
		 if( ( enableServicesSettings == null ) || ( enableServicesSettings.length() == 0 ) ) {
			 enableServicesSettings = sName;
			 Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enableServicesSettings);
		 }else{ //情報を追加する
			 if( enableServicesSettings.indexOf(sName) < 0) {
				 set = enableServicesSettings + ":" + sName;
				 Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, set);
			 }
		 }
		 // The logged value stays empty when the list was empty or already held the name.
		 Log.d(TAG, "set = "+set );
		 // Accessibility を有効にする
		 Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
	 }

	/**
	 * Removes the name, collapses a doubled colon and strips a leading one; for example, "a:X:b"
	 * becomes "a::b" and then "a:b". When nothing is left, accessibility is switched off entirely.
	 */
	public  void disableAccessibilityService(String sName) {

		ContentResolver cr = getContentResolver();

			//現在のAccessibillityServiceの状態を取得
		String enableServicesSettings = Settings.Secure.getString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

		//指定したサービスが存在するか否かチェック
		if( enableServicesSettings != null && enableServicesSettings.indexOf(sName) >= 0) {

			// 指定したサービスのみ消す
			enableServicesSettings = enableServicesSettings.replace(sName, "");
			// 「"::"」⇒「":"」
			enableServicesSettings = enableServicesSettings.replace("::", ":");
			// 先頭が「":"」なら「":"」を削除
			if(enableServicesSettings.startsWith(":")){
				enableServicesSettings = enableServicesSettings.substring(1);
			}

			Log.d(TAG,"set = " + enableServicesSettings);
			Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enableServicesSettings);

			if (enableServicesSettings.length() > 0){
				Log.d(TAG,"remaind other service ");
			} else{ // 消したサービスしか残っていなかった⇒Accessibilitiy全体をoff！
				Log.d(TAG,"disable service");
				Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
			}
		}
	}
   /**
    * Builds and shows a one-button notice about the data-delete package at once, outside the
    * showDialog cache.
    */
   public void errorDialog() {

    // ダイアログ設定
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(getString(R.string.dlg_non_deletedata_title));
		builder.setMessage(getString(R.string.dlg_non_deletedata_message));
		builder.setPositiveButton(getString(R.string.msg_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}


	/**
	 * Writes false for the USB key; apply stores asynchronously, but later reads in this process
	 * see the new value at once.
	 */
	public void setInitSharedPreference() {
		Log.d(TAG, "setInitSharedPreference");
		SharedPreferences pref = this.getSharedPreferences(getPackageName()+"_preferences", Context.MODE_PRIVATE);
		if (pref != null) {
            //Editオブジェクト作成
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(KEY_PREF_SWITCH_ALLOW_USB, false);
            editor.apply();
		}
	}

	public void getInitSharedPreference() {
		Log.d(TAG, "getInitSharedPreference");
		// Taken once in onCreate as the value to compare and restore against.
		allowUSBStatus = isAllowUSB();
	}

	/**
	 * Returns true when the stored value differs from the baseline.
	 */
	public boolean isSharedPreferenceChange() {
		Log.d(TAG, "isSharedPreferenceChange");
        if (allowUSBStatus == isAllowUSB()) {
        	return false;
        }
		return true;
	}

	public void restoreSharedPreference() {
		Log.d(TAG, "restoreSharedPreference");
		SharedPreferences pref = this.getSharedPreferences(getPackageName()+"_preferences", Context.MODE_PRIVATE);
		if (pref != null) {
			//Editオブジェクト作成
			SharedPreferences.Editor editor = pref.edit();
			// Writes the baseline back; because apply updates memory at once,
			// isSharedPreferenceChange returns false right after.
			editor.putBoolean(KEY_PREF_SWITCH_ALLOW_USB, allowUSBStatus);
			editor.apply();
		}
	}

	public boolean isAllowUSB() {
		SharedPreferences pref = this.getSharedPreferences(getPackageName()+"_preferences", Context.MODE_PRIVATE);
		if (pref != null) {
			// An absent key reads as false.
			return pref.getBoolean(KEY_PREF_SWITCH_ALLOW_USB, false);
		}
		return false;
	}

	/**
	 * True writes 1 and false writes 0 to the global split-screen setting; like the secure writes,
	 * this needs the system permission for secure settings.
	 */
	public void disableSplitScreen(boolean setting) {
		ContentResolver cr = getContentResolver();
		if (setting) {
		    Settings.Global.putInt(cr, "force_disable_split_screen_multi_window", 1);
        } else {
            Settings.Global.putInt(cr, "force_disable_split_screen_multi_window", 0);
        }
	}
}
