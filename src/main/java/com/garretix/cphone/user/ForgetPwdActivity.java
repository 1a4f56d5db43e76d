/*
 * Resets a forgotten password in two steps: first a verification code is requested for an account
 * name, then the code and a new password are sent to the server. onClickObtainCode checks the
 * account and calls RequestManager. On success it swaps the button for a 60-second countdown from
 * syncDeviceInfo, and the timer restores the button when it ends. onClickOk checks the account,
 * the code, the password length and the confirmation before calling requestForgetPwd, and it
 * closes the screen on success. Both click methods read the view fields bound in onCreate, and
 * onDestroy cancels any running countdown.
 */
package com.garretix.cphone.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPwdActivity extends BaseActivity {

    private EditText mailInput;

    private Button obtainCodeButton;
    private ProgressBar progressBar;
    private TextView countdownText;
    private EditText verifyCodeInput;

    private EditText passwordInput;
    private EditText confirmPasswordInput;

    /**
     * Created lazily by syncDeviceInfo and reused for every later countdown; it stays null until
     * the first successful code request, which is why onDestroy checks it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Starts this screen from any BaseActivity with a plain intent that carries no extras.
     */
    public static void launch(BaseActivity activity) {
        Intent intent = new Intent(activity, ForgetPwdActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        bindViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending onTick/onFinish callbacks that would otherwise update views of
        // a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Must run after setContentView, because the ids are looked up in the activity_forget_pwd
     * layout.
     */
    private void bindViews() {
        mailInput = (EditText) findViewById(R.id.et_mail);
        obtainCodeButton = (Button) findViewById(R.id.btn_obtain_code);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        verifyCodeInput = (EditText) findViewById(R.id.et_mail_verify);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_pwd);
    }

    private boolean isAccountValid() {
        if (mailInput == null || TextUtils.isEmpty(mailInput.getText())) {
            return false;
        }

        String text = mailInput.getText().toString();
        if (text.length() < 6 || text.length() > 16) {
            return false;
        }

        Pattern pattern = Pattern.compile("[A-Za-z0-9_]+");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    /**
     * Only checks that the field is non-empty; the format of the code is left to the server.
     */
    private boolean isVerifyCodeFilled() {
        return verifyCodeInput != null && !TextUtils.isEmpty(verifyCodeInput.getText());
    }

    /**
     * Requires at least 6 characters, with no upper bound and no character rule.
     */
    private boolean isPasswordValid() {
        return passwordInput != null
                && !TextUtils.isEmpty(passwordInput.getText())
                && passwordInput.getText().toString().length() >= 6;
    }

    /**
     * Reads passwordInput without a null check, so it relies on bindViews having run. The
     * comparison is exact, so trailing spaces count as a difference.
     */
    private boolean isPasswordConfirmed() {
        return confirmPasswordInput != null
                && !TextUtils.isEmpty(confirmPasswordInput.getText())
                && confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString());
    }

    public void onClickObtainCode(View view) {
        if (!isAccountValid()) {
            ToastUtils.showShortToast("请输入有效用户名...");
            return;
        }

        // Hiding the button while the request is pending stops a second tap from sending another
        // request; the callback then restores one of the two states.
        progressBar.setVisibility(View.VISIBLE);
        obtainCodeButton.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
        RequestManager.getInstance()
                .requestDeviceOperation(2, mailInput.getText().toString(),
                        "", 2)
                .execute(new ResultCallback<Void>() {
                    @Override
                    public void onResult(BaseResponse response, Void data) {
                        // On success the countdown replaces the button and focus moves to the code
                        // field.
                        if (response.isSuccess()) {
                            progressBar.setVisibility(View.GONE);
                            obtainCodeButton.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            // syncDeviceInfo hands back the same timer instance every time, so a
                            // later success restarts that same 60-second countdown.
                            syncDeviceInfo().start();
                            verifyCodeInput.requestFocus();
                        } else {
                            int code = response.getResultCode();

                            // On failure the button comes back so the user can retry. Code 201
                            // gets a long toast and returns early; every other code goes through
                            // the switch, where 216 has its own message and the rest share a
                            // generic one.
                            progressBar.setVisibility(View.GONE);
                            obtainCodeButton.setVisibility(View.VISIBLE);
                            if (code == 201) {
                                ToastUtils.showLongToast("您操作太快了,请稍后再试吧~");
                                return;
                            }

                            switch (response.getResultCode()) {
                                case 201:
                                    ToastUtils.showShortToast("发送速度太快了");
                                    break;
                                case 216:
                                    ToastUtils.showShortToast("用户不存在");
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
     * Builds a 60 s timer that ticks every second the first time it is called, then returns that
     * cached instance. For example, with 42500 ms left the text shows "42s", because integer
     * division drops the fraction.
     */
    public CountDownTimer syncDeviceInfo() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    countdownText.setText(millisUntilFinished / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    // When the minute ends, the button reappears with a resend label and the
                    // countdown text is hidden.
                    progressBar.setVisibility(View.GONE);
                    obtainCodeButton.setVisibility(View.VISIBLE);
                    obtainCodeButton.setText("重新发送");
                    countdownText.setVisibility(View.GONE);
                }
            };
        }
        return countDownTimer;
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so each tap shows at most one
     * toast.
     */
    public void onClickOk(View view) {
        if (!isAccountValid()) {
            ToastUtils.showShortToast("请输入有效邮箱地址...");
            return;
        }

        if (!isVerifyCodeFilled()) {
            ToastUtils.showShortToast("请输入有效验证码...");
            return;
        }

        if (!isPasswordValid()) {
            ToastUtils.showShortToast("请输入6位数密码...");
            return;
        }

        if (!isPasswordConfirmed()) {
            ToastUtils.showShortToast("请确定两次输入的密码一致...");
            return;
        }

        // Sends the account, the code and the new password together; the server decides whether
        // the code is correct.
        RequestManager.getInstance()
                .requestForgetPwd(mailInput.getText().toString(), verifyCodeInput.getText().toString(),
                        passwordInput.getText().toString())
                .execute(new ResultCallback<Void>() {
                    @Override
                    public void onResult(BaseResponse t, Void data) {
                        if (t.isSuccess()) {
                            ToastUtils.showShortToast("重置密码成功,请登录");
                            // Success closes this screen and returns to the activity that launched
                            // it.
                            finish();
                        } else {
                            // Result code 217 gets a dedicated toast; all other failures get the
                            // generic message.
                            switch (t.getResultCode()) {
                                case 217:
                                    ToastUtils.showShortToast("验证码错误");
                                    break;
                                default:
                                    ToastUtils.showShortToast("重置密码失败,请重试");
                                    break;
                            }
                        }
                    }
                });
    }
}
