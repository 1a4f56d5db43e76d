/*
 * Shows the signed-in account's profile page: the masked account or mobile, the invite code, the
 * current device name and its VIP state, a two-tab VIP comparison and the reward balance. The
 * layout is switched between two variants by ServerConfig.isTestServer(). onCreate binds views and
 * builds the tabs in syncDeviceInfo, which must run first because refreshUserInfo and
 * bindListeners read the view fields it sets. The device name can be edited in place:
 * enterEditMode and exitEditMode swap the text view for an EditText and share the editing flag.
 * EventBus events between onStart and onStop and every resume after the first refresh the shown
 * data.
 */
package com.garretix.cphone.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garretix.util.ToastUtils;
import com.garretix.util.ViewUtils;
import com.garretix.cphone.R;
import com.garretix.cphone.WebViewActivity;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.api.ToastHelper;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.api.UploadEvents.ApkEnabledEvent;
import com.garretix.cphone.api.UploadEvents.ApkInstallEvent;
import com.garretix.cphone.api.UploadEvents.ApkRefreshEvent;
import com.garretix.cphone.api.UploadEvents.UploadStateEvent;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.DialogClickListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

  private TextView accountText;

  private TextView vipStatusText;

  private TextView inviteCodeText;

  private TextView deviceNameText;

  private TextView confirmButton;

  private TextView mobileText;

  private TextView proAccountText;

  private EditText deviceNameEdit;

  private ImageView vipStatusImage;

  private ImageView vipFeatureImage1;
  private ImageView vipFeatureImage2;
  private ImageView vipFeatureImage3;

  private TabLayout tabLayout;

  private ImageButton editDeviceNameButton;

  private PopupMenu popupMenu;

  /**
   * Lets onResume skip its refresh on the first resume and refresh only on later returns to this
   * screen.
   */
  private boolean firstResume = true;

  /**
   * True while the device-name EditText is shown; it guards both edit-mode methods against running
   * twice and makes the back key cancel editing.
   */
  private boolean editing = false;

  /**
   * A new PopupMenu is built on each call. Logout reuses onClickLogout with a null view, which
   * that method never reads.
   */
  private void showMenu(View view) {
    popupMenu = new PopupMenu(this, view);
    popupMenu.getMenuInflater().inflate(R.menu.user_info_pop_menu, popupMenu.getMenu());
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.reset_pwd:
            ResetPwdActivity.start(UserInfoActivity.this);
            break;
          case R.id.logout:
            onClickLogout(null);
            break;
        }
        return true;
      }
    });
    popupMenu.show();
  }

  /**
   * Does nothing unless in edit mode. The old name is captured before the UI is reset so that a
   * failed rename can restore it.
   */
  private void exitEditMode(boolean save) {
    if (editing) {
      DeviceRecord record = account.getCurrentDevice();
      final String cachedName = record.getName();
      String newName = deviceNameEdit.getText().toString();
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

      // editing is cleared before clearFocus because losing focus fires the focus listener, which
      // calls exitEditMode(false); with the flag already false that call returns at once.
      editing = false;
      deviceNameEdit.clearFocus();
      confirmButton.setVisibility(View.GONE);
      editDeviceNameButton.setVisibility(View.VISIBLE);
      deviceNameEdit.setVisibility(View.GONE);
      deviceNameText.setVisibility(View.VISIBLE);
      vipStatusImage.setVisibility(View.VISIBLE);

      imm.hideSoftInputFromWindow(deviceNameEdit.getWindowToken(), 0);

      // Saves only when asked and when the text is non-empty and differs from the stored name. The
      // label is updated optimistically before the request returns.
      if (save && !TextUtils.isEmpty(newName) && !newName.equals(cachedName)) {
        deviceNameText.setText(newName);
        RequestManager.getInstance()
            .requestPromotion(record.getVirtualId(), newName)
            .execute(new ResultCallback<String>() {
              @Override
              public void onResult(BaseResponse baseResponse, String value) {
                if (baseResponse.isSuccess()) {
                  ToastUtils.showLongToast("设备名修改成功");
                } else {
                  // restore the old name if the rename failed
                  if (!UserInfoActivity.this.isFinishing() && !UserInfoActivity.this.isDestroyed()) {
                    deviceNameText.setText(cachedName);
                  }
                  ToastUtils.showLongToast("设备名修改失败");
                }
              }
            });
      }
    }
  }

  /**
   * expiredTime is in seconds, so it is compared with the current time in seconds and scaled by
   * 1000 for the Date.
   */
  private void updateVipStatus(boolean isVip, long expiredTime) {
    long currentTime = System.currentTimeMillis() / 1000;
    long subTime = expiredTime - currentTime;
    Date date = new Date(expiredTime * 1000);
    if (isVip) {

      ViewUtils.setText3(this, R.id.tv_renewals, "续费VIP");

      // less than three days but more than one hour left
      if (subTime < 3 * 24 * 60 * 60 && subTime > 60 * 60) {

        // Example: subTime 100000 gives hh 27 and dd 1, then hh becomes 3, so the text reads one
        // day and three hours.
        long hh = subTime / 60 / 60;
        long dd = hh / 24;
        String ddText = dd == 0 ? "" : (dd + "天");

        hh = hh % 24;
        String hhText = hh + "小时";
        ViewUtils.setText3(this, R.id.tv_vip_status, "您还有" + ddText + hhText + "VIP到期!");

      } else if (subTime < 60 * 60 && subTime > 0) {
        ViewUtils.setText3(this, R.id.tv_vip_status,
            String.valueOf("您的VIP将在1小时内到期"));
      } else {
        ViewUtils.setText3(this, R.id.tv_vip_status,
            String.valueOf("到期时间: " + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(
                date)));
      }

      vipStatusText.setTextColor(ContextCompat.getColor(this, R.color.common_orange));
      vipStatusImage.setImageResource(R.drawable.desktop_vip_on);
    } else {
      ViewUtils.setText3(this, R.id.tv_renewals, "加入VIP");
      vipStatusImage.setImageResource(R.drawable.user_info_vip_off);
      // A value of zero shows the plain expired text and a positive value shows the day count. A
      // negative value leaves the status text as it was.
      int daysRemaining = account.getCloudInfo().getSaveOverdue();
      if (daysRemaining == 0) {
        ViewUtils.setText3(this, R.id.tv_vip_status, String.valueOf("VIP已到期"));
      } else if (daysRemaining > 0) {
        ViewUtils.setText3(this, R.id.tv_vip_status,
            String.valueOf("VIP已到期，" + daysRemaining + "天内将回收设备,请续费"));
      }

      vipStatusText.setTextColor(ContextCompat.getColor(this, R.color.common_text_secondary));
    }
  }

  /**
   * Toggles the test-server and normal layout variants, binds the view fields and builds the VIP
   * and normal tabs.
   */
  private void syncDeviceInfo() {
    if (ServerConfig.isTestServer()) {
      findViewById(R.id.gift_frame).setVisibility(View.GONE);
      findViewById(R.id.ll_invite_box).setVisibility(View.GONE);
      findViewById(R.id.tv_qq_group).setVisibility(View.GONE);
      findViewById(R.id.iv_pro).setVisibility(View.VISIBLE);
      findViewById(R.id.iv_menu).setVisibility(View.VISIBLE);
      findViewById(R.id.iv_logout).setVisibility(View.GONE);
      findViewById(R.id.tv_mobile).setVisibility(View.VISIBLE);
      findViewById(R.id.ll_invite_box).setVisibility(View.GONE);
      findViewById(R.id.ll_pro_user_info_box).setVisibility(View.VISIBLE);
      findViewById(R.id.rl_username_box).setVisibility(View.GONE);
    } else {
      findViewById(R.id.gift_frame).setVisibility(View.VISIBLE);
      findViewById(R.id.ll_invite_box).setVisibility(View.VISIBLE);
      findViewById(R.id.tv_qq_group).setVisibility(View.VISIBLE);
      findViewById(R.id.iv_pro).setVisibility(View.GONE);
      findViewById(R.id.iv_menu).setVisibility(View.GONE);
      findViewById(R.id.iv_logout).setVisibility(View.VISIBLE);
      findViewById(R.id.tv_mobile).setVisibility(View.GONE);
      findViewById(R.id.ll_invite_box).setVisibility(View.VISIBLE);
      findViewById(R.id.ll_pro_user_info_box).setVisibility(View.GONE);
      findViewById(R.id.rl_username_box).setVisibility(View.VISIBLE);
    }

    accountText = (TextView) findViewById(R.id.tv_account);
    vipStatusText = (TextView) findViewById(R.id.tv_vip_status);
    inviteCodeText = (TextView) findViewById(R.id.tv_invite_code);

    tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    vipFeatureImage1 = (ImageView) findViewById(R.id.iv_vip_feature1);
    vipFeatureImage2 = (ImageView) findViewById(R.id.iv_vip_feature2);
    vipFeatureImage3 = (ImageView) findViewById(R.id.iv_vip_feature3);

    proAccountText = (TextView) findViewById(R.id.tv_pro_account);
    confirmButton = (TextView) findViewById(R.id.confirm_button);
    mobileText = (TextView) findViewById(R.id.tv_mobile);
    deviceNameEdit = (EditText) findViewById(R.id.et_device_name);
    deviceNameText = (TextView) findViewById(R.id.tv_device_name);
    editDeviceNameButton = (ImageButton) findViewById(R.id.edit_device_name_button);
    vipStatusImage = (ImageView) findViewById(R.id.iv_welcome_vip_status);

    View vipTabView = LayoutInflater.from(this).inflate(R.layout.tab_user_info_vip, null);
    TextView tvVipLabel = (TextView) vipTabView.findViewById(R.id.tv_label);
    // The initial VIP tab label is styled by hand because it is added as selected before the
    // listener is attached, so onTabSelected does not fire for it.
    if (ServerConfig.isTestServer()) {
      tvVipLabel.setText("专业VIP");
    } else {
      tvVipLabel.setText("VIP");
    }
    tvVipLabel.setTextColor(ContextCompat.getColor(this, R.color.common_orange));
    tvVipLabel.setTypeface(Typeface.DEFAULT_BOLD);

    View normalTabView = LayoutInflater.from(this).inflate(R.layout.tab_user_info_not_vip, null);

    TabLayout.Tab tab1 = tabLayout.newTab();
    tab1.setCustomView(vipTabView);
    tab1.setTag("vip");

    TabLayout.Tab tab2 = tabLayout.newTab();
    tab2.setCustomView(normalTabView);
    tab2.setTag("normal");

    tabLayout.addTab(tab1, true);
    tabLayout.addTab(tab2, false);
    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.common_orange));
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null) {
          TextView textView = (TextView) customView.findViewById(R.id.tv_label);
          textView.setTextColor(ContextCompat.getColor(UserInfoActivity.this, R.color.common_orange));
          textView.setTypeface(Typeface.DEFAULT_BOLD);

        }
        // The string tag set on each tab picks which set of feature images is shown.
        if (tab.getTag() == null || tab.getCustomView() == null) {
          return;
        }

        switch (tab.getTag().toString()) {
          case "vip":
            vipFeatureImage1.setImageResource(R.drawable.vip_privilege_icon_1);
            vipFeatureImage2.setImageResource(R.drawable.vip_privilege_icon_2);
            vipFeatureImage3.setImageResource(R.drawable.vip_privilege_icon_3);
            break;
          case "normal":
            vipFeatureImage1.setImageResource(R.drawable.vip_privilege_icon_1_1);
            vipFeatureImage2.setImageResource(R.drawable.vip_privilege_icon_2_2);
            vipFeatureImage3.setImageResource(R.drawable.vip_privilege_icon_3_3);
            break;
        }

      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null) {
          TextView textView = (TextView) customView.findViewById(R.id.tv_label);
          textView.setTextColor(ContextCompat.getColor(UserInfoActivity.this, R.color.common_text_secondary));
          textView.setTypeface(Typeface.DEFAULT);
        }

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });

  }

  /**
   * Needs syncDeviceInfo to have run first, since confirmButton, editDeviceNameButton and
   * deviceNameEdit come from it.
   */
  private void bindListeners() {
    findViewById(R.id.tv_renewals).setOnClickListener(this);
    findViewById(R.id.rl_gift_box).setOnClickListener(this);
    findViewById(R.id.ll_invite_box).setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    editDeviceNameButton.setOnClickListener(this);
    deviceNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus cancels the edit without saving.
        if (!hasFocus) {
          exitEditMode(false);
        }
      }
    });
    deviceNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event counts as submit, as does the IME search action or the Enter key. Returning
        // false keeps the default editor handling.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
            event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          exitEditMode(true);
        }
        return false;
      }
    });
  }

  private void enterEditMode() {
    if (!editing) {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

      editing = true;
      confirmButton.setVisibility(View.VISIBLE);
      editDeviceNameButton.setVisibility(View.GONE);
      deviceNameEdit.setVisibility(View.VISIBLE);
      deviceNameText.setVisibility(View.GONE);
      vipStatusImage.setVisibility(View.GONE);
      // The current name is loaded and the cursor placed at its end, so the name must be non-null
      // here.
      deviceNameEdit.requestFocus();


      String name = account.getCurrentDevice().getName();
      deviceNameEdit.setText(name);
      deviceNameEdit.setSelection(name.length());
      imm.showSoftInput(deviceNameEdit, 0);
    }

  }

  private void refreshUserInfo() {
    // The local account string shadows the account field, so the field is reached through
    // this.account.
    String account = this.account.getSessionInfo().getPath();
    // mask the middle digits of the account
    if (!ServerConfig.isTestServer() && !TextUtils.isEmpty(account) && account.length() > 7) {
      account = account.substring(0, 3) + "****" + account.substring(7);
    }
    if (ServerConfig.isTestServer()) {
      proAccountText.setText(account);
      String mobile = this.account.getSessionInfo().getTag();
      // The mobile line is set only when the value is longer than 7 characters; otherwise it keeps
      // its earlier text.
      if (!TextUtils.isEmpty(mobile) && mobile.length() > 7) {
        mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
        mobileText.setText(mobile);
      }
    } else {
      accountText.setText(String.valueOf(account + "    "));
    }
    inviteCodeText.setText(String.valueOf(CPhoneManager.getInstance().getSessionListInfo().getName()));

    deviceNameText.setText(this.account.getCurrentDevice().getName());
    DeviceRecord record = this.account.getCurrentDevice();
    updateVipStatus(!record.isFree(), record.getEndTime());
    refreshGoldBalance();
  }

  private void refreshGoldBalance() {
    ViewUtils.setText3(this, R.id.tv_encourage_gold,
        "奖金余额: ￥" + CPhoneManager.getInstance().getSessionListInfo().getSize());
  }

  @Override
  protected void onInitFinished() {
    super.onInitFinished();
    // Fills the views before attaching listeners.
    refreshUserInfo();
    bindListeners();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // An OK result for request code 1 closes this screen as well. Other codes and results are
    // ignored.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 1:
          UserInfoActivity.this.finish();
          break;
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Each branch first passes an event name to ToastHelper.showToast, then performs its action.
    switch (v.getId()) {
      case R.id.ll_invite_box:
        ToastHelper.showToast(this, "Click_UserInfo_Invite_Box");
        WebViewActivity.openUrl(this, ApiUrls.getShareAwardUrl(account.getUserAlias()));
        break;

      case R.id.edit_device_name_button:
        ToastHelper.showToast(this, "Click_UserInfo_SwitchMode");
        enterEditMode();
        break;

      case R.id.confirm_button:
        ToastHelper.showToast(this, "Click_UserInfo_Confirm_Edit_Name");
        exitEditMode(true);
        break;

      case R.id.tv_renewals:
        ToastHelper.showToast(this, "Click_UserInfo_Buy_vip");
        BuyVipGuideActivity.startGuide(this);
        break;

      case R.id.rl_gift_box:
        ToastHelper.showToast(this, "Click_UserInfo_Gift_Box");
        WebViewActivity.openUrl(this, ApiUrls.getGiveFriendUrl());
        break;
    }
  }

  public void onClickBack(View v) {
    onBackPressed();
  }

  /**
   * The left dialog button confirms logout and the right one cancels. The screen closes only once
   * the request reports success.
   */
  public void onClickLogout(View v) {
    CommonDialog dialog = CommonDialog.newConfirmDialog(R.drawable.dialog_warning_icon,
        "小白提醒您", "  您是否确定注销？", "", "注销", "取消");
    dialog.setClickListener(new DialogClickListener() {
      @Override
      public void onLeftClick() {
        ToastHelper.showToast(UserInfoActivity.this, "Click_UserInfo_Logout_Dialog_OK");
        RequestManager.getInstance().requestUserInfo().execute(new ResultCallback<Void>() {
          @Override
          public void onResult(BaseResponse baseResponse, Void value) {
            if (!baseResponse.isSuccess()) {
              ToastUtils.showShortToast("登出失败，请重试!");

            } else {
              UserInfoActivity.this.finish();
            }
          }
        });
      }

      @Override
      public void onRightClick() {
        ToastHelper.showToast(UserInfoActivity.this, "Click_UserInfo_Logout_Dialog_Cancel");
      }
    });
    dialog.show(getSupportFragmentManager());
  }

  public void onClickMenu(View view) {
    showMenu(view);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_info);
    syncDeviceInfo();
  }

  /**
   * Reacts only when the event's name matches the current device IMEI. The other events refresh
   * unconditionally.
   */
  public void onEventMainThread(UploadStateEvent event) {
    if (event.getName().equals(account.getCurrentImei())) {
      refreshUserInfo();
    }
  }

  public void onEventMainThread(ApkRefreshEvent event) {
    refreshUserInfo();
  }

  public void onEventMainThread(ApkInstallEvent event) {
    refreshUserInfo();
  }

  public void onEventMainThread(ApkEnabledEvent event) {
    refreshUserInfo();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back while editing discards the edit and consumes the key instead of leaving the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK && editing) {
      exitEditMode(false);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Later resumes refresh only the VIP status and the balance, not the account text or the
    // device name.
    if (!firstResume) {
      DeviceRecord record = account.getCurrentDevice();
      updateVipStatus(!record.isFree(), record.getEndTime());
      refreshGoldBalance();
    } else {
      firstResume = false;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Events are received only between onStart and onStop, and the onEventMainThread methods run
    // on the main thread.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }
}
