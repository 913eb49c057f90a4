/*
 * Runs the sign-in screen. If a non-blank uid and sessionid are already held in BaseApplication,
 * it goes straight to QitanTabActivity. Otherwise it fills the email and password fields from the
 * "QT_FILES" preferences and sends a login request when the login button is tapped. mHandler
 * parses the reply and checks that both the HTTP result and the global uid and sessionid are set.
 * On success it stores the email, opens the tab activity and finishes. Other buttons open a
 * browse-only screen, open a registration page in a browser, or clear the fields, and Back quits
 * the app.
 */
package com.velreren.t;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.t.act.GlanceAct;
import com.velreren.t.app.AppMngt;
import com.velreren.t.data.http.LoginItem;
import com.velreren.t.debug.Log;
import com.velreren.t.json.Parse;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.ota.NetUtils;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;
import com.velreren.t.utility.log.PrintLog;

public class LoginActivity extends BaseActivity {

    EditText email = null;

    EditText pwd = null;

    ImageView login = null;

    ImageView look = null;

    ImageView email_remove = null;

    TextView reg = null;

    RatingBar star_RatingBar = null;

    protected String mEmail;

    protected String mPwd;
    
    private SharedPreferences mSharedPreferences;

    @Override
    protected Handler getHandler() {
        return mHandler;
    }

    /**
     * Every message is treated as a login reply. The finally block closes the progress dialog even
     * on the null-Bundle return.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                cancelProgressDialog();
            }
            else {
                try {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }

                    LoginItem ret = Parse.getLoginItem(LoginActivity.this,
                            bundle.getString("HTTP_RETURN"));
                    
                    Log.out_sd(bundle.getString("HTTP_RETURN"));

                    // A successful HTTP result alone is not enough. The global uid and sessionid
                    // must also be non-blank before the user is saved and the tab activity is
                    // opened, the same test onCreate uses to skip the form.
                    if (Function.IsHttpSuccess(ret.base)
                            && BaseApplication.uid != null
                            && BaseApplication.uid.trim().length() != 0
                            && BaseApplication.sessionid != null
                            && BaseApplication.sessionid.trim().length() != 0) {
                        saveUser();
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, QitanTabActivity.class);
                        startActivity(intent);
                        LoginActivity.this.finish();
                    }
                    else {
                        showToast(ret.base.message, Toast.LENGTH_SHORT);
                    }
                    PrintLog.printLog(bundle.getString("HTTP_RETURN"));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    cancelProgressDialog();
                }
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        /** 检查Activity被启动的行为 */
        Log.out_v("android:launchMode", "singleTask:getTaskId=" + getTaskId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /** 检查Activity被启动的行为 */
        Log.out_v("android:launchMode", "singleTask:getTaskId=" + getTaskId());
        
        // An existing uid and sessionid skip the login form entirely. Because finish() follows,
        // pressing Back from the tabs does not return to this screen.
        if (BaseApplication.uid != null && BaseApplication.uid.trim().length() != 0 && BaseApplication.sessionid != null
                && BaseApplication.sessionid.trim().length() != 0) {
            Intent intent = new Intent().setClass(LoginActivity.this, QitanTabActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            setContentView(R.layout.login);
            
            mSharedPreferences =  getSharedPreferences( "QT_FILES", MODE_PRIVATE );
            
            email = (EditText) findViewById(R.id.account_edt_email);
            if (email != null) {
                // The saved email is shown in the field. The password key is removed by saveUser
                // after each successful login, so the default "" is what normally appears.
                final String strEmail = mSharedPreferences.getString( "ACCOUNT_EMAIL", "" );
                email.setText(strEmail);
            }
            
            pwd = (EditText) findViewById(R.id.account_edt_psw);
            if (pwd != null) {
                final String strPwd = mSharedPreferences.getString( "ACCOUNT_PASSWORD", "" );
                pwd.setText(strPwd);
                
                View psw_remove = findViewById(R.id.psw_remove);
                if (psw_remove != null) {
                    setEditTextWatcher(pwd, 50, psw_remove, null);
                }
            }
            
            login = (ImageView) findViewById(R.id.login_btn);
            if (login != null) {
                login.setOnClickListener(
                        new ImageView.OnClickListener() {
                            public void onClick(View v) {
                                String strEmail = email.getText().toString();
                                String strPwd = pwd.getText().toString();
                                if (Function.IsEmptyString(strEmail)) {
                                    showToast("请输入帐户", Toast.LENGTH_SHORT);
                                    return;
                                }
                                if (Function.IsEmptyString(strPwd)) {
                                    showToast("请输入密码", Toast.LENGTH_SHORT);
                                    return;
                                }
                                // The entered values are kept in fields because saveUser runs
                                // later, from the handler, after the reply arrives.
                                mEmail = strEmail;
                                mPwd = strPwd;
                                showProgressDialog(R.string.loading_str);
                                HttpRequest.sendLoginCmd2Svr(LoginActivity.this, strEmail, strPwd);
                            }
                        }
                );
            }
            
            look = (ImageView) findViewById(R.id.look_btn);
            look.setOnClickListener(
                    new ImageView.OnClickListener() {
                        public void onClick(View v) {
                            // The browse-only screen is opened only when NetUtils reports a
                            // connection. Otherwise a network error toast is shown.
                            if(NetUtils.noConnectivity) {
                                showToast(getString(R.string.msg_neterror), Toast.LENGTH_SHORT);
                            } else {
                                Intent intent = new Intent().setClass(LoginActivity.this, GlanceAct.class);
                                startActivity(intent);
                            }
                        }
                    }
            );
            
            reg = (TextView) findViewById(R.id.account_register);
            if (reg != null) {
                reg.setOnClickListener(
                        new TextView.OnClickListener() {
                            public void onClick(View v) {
                                Intent ieIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "http://portal.example" ) );
                                startActivity( ieIntent );
                                
                                // The login screen finishes after the registration page is opened
                                // in a browser, so returning to the app does not show it again.
                                finish();
                            }
                        }
                );
            }
            
            email_remove = (ImageView) findViewById(R.id.account_remove);
            if (email_remove != null) {
                setEditTextWatcher(email, 80, email_remove, null);
            }
            
            setListeners();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }
    
    /**
     * Keeps the email for the next visit and removes any stored password. Each change is written
     * with its own synchronous commit.
     */
    protected void saveUser() {
        mSharedPreferences.edit().putString( "ACCOUNT_EMAIL", mEmail ).commit(); 
        mSharedPreferences.edit().remove( "ACCOUNT_PASSWORD" ).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int nRepeat = event.getRepeatCount();
        boolean isKeyup = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first Back event of a press quits the app and is consumed. Repeat
                // events from a held key have nRepeat above 0 and go to the default handling.
                if (0 == nRepeat) { // 防止重复响应
                    isKeyup = true;
                    AppMngt.quit(this);
                }
                break;
            default:
                break;
        }
        if (isKeyup) {
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 设置点击空白处收起软键盘的监听器
    void setListeners() {
        View allviews = findViewById(R.id.allviews);
        allviews.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeSoftInput();
            }
        });
    }

    /**
     * Hides the keyboard from both fields' windows, and only while the input method reports it is
     * active. It is called when the blank area is tapped.
     */
    public void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(pwd.getWindowToken(), 0);
        }
    }
}
