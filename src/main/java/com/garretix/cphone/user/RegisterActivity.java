/*
 * Collects a username, phone number, SMS verification code and password, checks them locally, and
 * drives two server calls through RequestManager: onClickObtainCode asks for a code and
 * onClickRegister submits the form. A successful code request hides the obtain button and starts a
 * 60-second countdown, after which the button comes back labelled for resending. Each code request
 * also asks for SMS permission, and once it is granted a receiver parses incoming messages with
 * extractCode and fills the code field. onDestroy unregisters that receiver and cancels the timer,
 * and a successful registration returns RESULT_OK to the caller.
 */
package com.garretix.cphone.user;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.garretix.cphone.R;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.LoginRequest2;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.base.AppHelper;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.util.ToastUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {

    private EditText mailEdit;
    private Button obtainCodeButton;
    private ProgressBar progressBar;
    private TextView countdownText;
    private CountDownTimer countDownTimer;
    private EditText verifyCodeEdit;
    private EditText pwdEdit;
    private EditText phoneEdit;
    private EditText confirmPwdEdit;

    /**
     * Null means no receiver is registered, so requestSmsPermission avoids registering a second
     * one and unregisterSmsReceiver avoids unregistering twice.
     */
    private SmsReceiver smsReceiver = null;

    /**
     * Started for a result so the caller can see RESULT_OK, which onClickRegister sets after a
     * successful registration.
     */
    public static void start(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取短信中的验证码
     */
    private static String extractCode(String sms) {
        // Returns an empty string unless the message contains both fixed marker phrases, then the
        // KS_SMS_FORMAT prefix, then a full-width period after it. The code is the trimmed text
        // between the prefix and that period, so a body ending in KS_SMS_FORMAT + " 123456。"
        // yields "123456".
        if (TextUtils.isEmpty(sms))
            return "";

        final String KS_SMS_FORMAT = "验证码是：";
        if (sms.indexOf("酷士多网络") < 0 || sms.indexOf("云手机") < 0)
            return "";

        int pos = sms.indexOf(KS_SMS_FORMAT);
        if (pos < 0)
            return "";

        // The search starts at pos, so a period earlier in the message cannot end the code before
        // it starts.
        int end = sms.indexOf("。", pos);
        if (end < 0)
            return "";
        return sms.substring(pos + KS_SMS_FORMAT.length(), end).trim();
    }

    private void bindViews() {
        mailEdit = (EditText) findViewById(R.id.et_mail);
        obtainCodeButton = (Button) findViewById(R.id.btn_obtain_code);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        verifyCodeEdit = (EditText) findViewById(R.id.et_mail_verify);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);
    }

    /**
     * The receiver is registered at runtime, so it gets SMS broadcasts only after permission is
     * granted and until onDestroy.
     */
    private void registerSmsReceiver() {
        smsReceiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
    }

    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Skipped while a receiver exists, so repeated code requests never register duplicates. If
     * permission is denied nothing happens and the user types the code by hand.
     */
    private void requestSmsPermission() {
        if (smsReceiver == null) {
            final PermissionListener permissionListener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    registerSmsReceiver();
                }

                @Override
                public void onPermissionDenied(ArrayList<String> permissions) {
                }
            };

            new TedPermission(this).setPermissionListener(permissionListener)
                    .setDeniedMessage("")
                    .setDeniedCloseButtonText("")
                    .setGotoSettingButtonText("")
                    .setPermissions(Manifest.permission.RECEIVE_SMS).check();
        }
    }

    /**
     * Needs 6 to 16 characters, all ASCII letters, digits or underscores, because matches() tests
     * the whole string. For example "abc_12" passes, "abc" fails on length and "abc-123" fails the
     * pattern.
     */
    private boolean isValidUsername() {
        if (mailEdit == null || TextUtils.isEmpty(mailEdit.getText())) {
            return false;
        }
        String mail = mailEdit.getText().toString();
        if (mail.length() < 6
                || mail.length() > 16) {
            return false;
        }
        Pattern pattern = Pattern.compile("[A-Za-z0-9_]+");
        Matcher matcher = pattern.matcher(mail);
        return matcher.matches();
    }

    private boolean isVerifyCodeFilled() {
        return verifyCodeEdit != null && !TextUtils.isEmpty(verifyCodeEdit.getText());
    }

    /**
     * Applies the same length and character rules as the username check, to the password field.
     */
    private boolean isValidPassword() {
        if (pwdEdit == null || TextUtils.isEmpty(pwdEdit.getText())) {
            return false;
        }
        String pwd = pwdEdit.getText().toString();
        if (pwd.length() < 6
                || pwd.length() > 16) {
            return false;
        }
        Pattern pattern = Pattern.compile("[A-Za-z0-9_]+");
        Matcher matcher = pattern.matcher(pwd);
        return matcher.matches();
    }

    /**
     * An exact string comparison, so a trailing space in only one field fails it.
     */
    private boolean isPasswordConfirmed() {
        if (confirmPwdEdit == null || TextUtils.isEmpty(confirmPwdEdit.getText())) {
            return false;
        }

        String password = confirmPwdEdit.getText().toString();
        return password.equals(pwdEdit.getText().toString());
    }

    /**
     * Accepts exactly 11 digits starting with 1, such as "12345678901". A leading "+" or a space
     * fails the digit pattern.
     */
    private boolean isValidPhone() {
        if (phoneEdit == null || TextUtils.isEmpty(phoneEdit.getText())) {
            return false;
        }
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone))
            return false;
        if(Pattern.compile("[0-9]*").matcher(phone).matches() && phone.startsWith("1") && phone.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Created once and then reused, so a resend restarts the same timer. It ticks every second for
     * 60 seconds.
     */
    public CountDownTimer getCountDownTimer() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, so 59400 ms remaining shows as "59s".
                    countdownText.setText(String.valueOf(millisUntilFinished / 1000 + "s"));
                }

                @Override
                public void onFinish() {
                    // Brings the obtain button back so the user can request another code.
                    progressBar.setVisibility(View.GONE);
                    obtainCodeButton.setVisibility(View.VISIBLE);
                    obtainCodeButton.setText("重新发送");
                    countdownText.setVisibility(View.GONE);
                }
            };
        }
        return countDownTimer;
    }

    public void onClickCustomer(View view) {
        ToastUtils.showLongToast("专业版交流QQ群: 123456789");
    }

    /**
     * The username and phone are checked first, because the code request sends both to the server.
     */
    public void onClickObtainCode(View view) {
        if (!isValidUsername()) {
            ToastUtils.showShortToast("请输入有效用户名...");
            return;
        }
        if (!isValidPhone()) {
            ToastUtils.showShortToast("请输入有效电话号码...");
            return;
        }

        requestSmsPermission();

        progressBar.setVisibility(View.VISIBLE);
        obtainCodeButton.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
        // On success the view switches to the countdown and focuses the code field. On failure the
        // button returns and the result code picks the toast: 201 returns early with a rate-limit
        // message, 206 means the username is taken, and any other code shows a generic failure.
        RequestManager.getInstance().requestDeviceOperation(2,
                mailEdit.getText().toString(), phoneEdit.getText().toString(),
                1).execute(new ResultCallback<Void>() {
            @Override
            public void onResult(BaseResponse response, Void result) {
                if (response.isSuccess()) {
                    progressBar.setVisibility(View.GONE);
                    obtainCodeButton.setVisibility(View.GONE);
                    countdownText.setVisibility(View.VISIBLE);
                    getCountDownTimer().start();
                    verifyCodeEdit.requestFocus();
                } else {
                    int resultCode = response.getResultCode();
                    progressBar.setVisibility(View.GONE);
                    obtainCodeButton.setVisibility(View.VISIBLE);
                    if(resultCode == 201){
                        ToastUtils.showShortToast("您操作太快了,请稍后再试吧~");
                        return;
                    }
                    switch (response.getResultCode()) {
                        case 206:
                            ToastUtils.showShortToast("该用户名被占用");
                            break;
                        case 201:
                            ToastUtils.showShortToast("发送速度太快了");
                            break;
                        default:
                            ToastUtils.showShortToast("发送验证码失败,请稍后再试");
                            break;
                    }
                }
            }
        });

    }

    /**
     * The checks run in this order and stop at the first failure, so only one toast appears.
     */
    public void onClickRegister(View view) {
        if (!isValidUsername()) {
            ToastUtils.showShortToast("请输入有效用户名...");
            return;
        }
        if (!isVerifyCodeFilled()) {
            ToastUtils.showShortToast("请输入有效验证码...");
            return;
        }
        if (!isValidPassword()) {
            ToastUtils.showShortToast("请输入6位数密码...");
            return;
        }
        if (!isPasswordConfirmed()) {
            ToastUtils.showShortToast("请确定两次输入的密码一致...");
            return;
        }
        if (!isValidPhone()) {
            ToastUtils.showShortToast("请输入有效电话号码...");
            return;
        }

        // Registration is sent through requestLogin with the username, code, password and phone.
        // Success sets RESULT_OK and closes the screen, 206 reports an existing user, and 217
        // reports a wrong code.
        RequestManager.getInstance().requestLogin(mailEdit.getText().toString(), verifyCodeEdit.getText().toString(),
                pwdEdit.getText().toString(),
                phoneEdit.getText().toString()).execute(new ResultCallback<LoginRequest2.LoginResponse>() {
            @Override
            public void onResult(BaseResponse response, LoginRequest2.LoginResponse result) {
                if (response.isSuccess()) {
                    ToastUtils.showShortToast("注册成功!");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    switch (response.getResultCode()) {
                        case 206:
                            ToastUtils.showShortToast("用户已存在");
                            break;
                        case 217:
                            ToastUtils.showShortToast("验证码错误");
                            break;
                        default:
                            ToastUtils.showShortToast("注册失败,请稍后再试");
                            break;
                    }
                }
            }
        });

    }

    public void onClickUserRule(View view) {
        AppHelper.openTermsOfService(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver so it is not left attached to a destroyed activity. The timer
        // is cancelled so its callbacks stop touching this screen's views.
        unregisterSmsReceiver();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * A non-static inner class, so it can write straight into verifyCodeEdit. It reads the raw
     * PDUs from the "pdus" extra.
     */
    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
                return;

            Object messages[] = (Object[]) bundle.get("pdus");
            // Each PDU is parsed on its own, and any part that yields a code overwrites the field,
            // so the last matching part wins.
            for (Object pdu : messages) {
                byte[] data = (byte[]) pdu;

                SmsMessage sms = SmsMessage.createFromPdu(data);

                String verifyCode = extractCode(sms.getDisplayMessageBody());
                if (!TextUtils.isEmpty(verifyCode)) {
                    verifyCodeEdit.setText(verifyCode);
                }
            }
        }
    }
}
