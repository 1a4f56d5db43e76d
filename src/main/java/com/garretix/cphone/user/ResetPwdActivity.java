/*
 * Lets a signed-in user change their password: onCreate binds the old, new and confirmation
 * fields, and onClickOK checks them before sending the old and confirmation values through
 * RequestManager.newAppCommand. On success the inherited account is logged out and RESULT_OK is
 * returned. Result code 219 reports a wrong old password.
 */
package com.garretix.cphone.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garretix.cphone.R;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPwdActivity extends BaseActivity {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    /**
     * Always uses request code 1.
     */
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, ResetPwdActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    private void syncDeviceInfo() {
        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);
    }

    /**
     * Both fields must be non-empty, but only the new password gets the 6 to 16 character and
     * pattern checks. onClickOK then requires the confirmation to match it exactly.
     */
    private boolean isValidNewPwd() {
        if (newPwdEdit == null || confirmPwdEdit == null)
            return false;
        if (TextUtils.isEmpty(newPwdEdit.getText().toString())
                || TextUtils.isEmpty(confirmPwdEdit.getText().toString())) {
            return false;
        }

        String pwd = newPwdEdit.getText().toString();
        if (pwd.length() < 6
                || pwd.length() > 16) {
            return false;
        }
        Pattern pattern = Pattern.compile("[A-Za-z0-9_]+");
        Matcher matcher = pattern.matcher(pwd);
        return matcher.matches();
    }

    public void onClickOK(View view) {
        if (!isValidNewPwd()) {
            ToastUtils.showShortToast("请输入有效密码");
            return;
        }
        if (!newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
            ToastUtils.showShortToast("请确定两次输入的密码一致");
            return;
        }

        // The confirmation text is sent as the new password. It equals the new field because of
        // the check above.
        RequestManager.getInstance().newAppCommand(
                oldPwdEdit.getText().toString(),
                confirmPwdEdit.getText().toString())
                .execute(new ResultCallback<Void>() {

                    @Override
                    public void onResult(BaseResponse response, Void result) {
                        if (response.isSuccess()) {
                            ToastUtils.showShortToast("修改密码成功，请重新登录");
                            // The user must sign in again with the new password, as the success
                            // toast asks, so the account is logged out before the result is
                            // returned.
                            account.logout();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            switch (response.getResultCode()) {
                                case 219:
                                    ToastUtils.showShortToast("旧密码错误");
                                    break;
                                default:
                                    ToastUtils.showShortToast("修改密码失败,请重试");
                                    break;
                            }
                        }

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        syncDeviceInfo();
    }
}
