package com.garretix.cphone.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.base.ShareUtils;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.corassist.Utils.klog.KLog;
import com.squareup.picasso.Picasso;

/**
 * Share sheet for one cloud app. It shows the given title and the app's icon and sends the app
 * share link to four share targets.
 */
public class ShareDialogFragment extends DialogFragment {

    private static final String BUNDLE_KEY_APP_NAME = "BUNDLE_KEY_APP_NAME";
    private static final String BUNDLE_KEY_ICON_URL = "BUNDLE_KEY_ICON_URL";
    private static final String BUNDLE_KEY_DESC = "BUNDLE_KEY_DESC";

    private String mTitle;
    private String mShareUrl = "";
    private String mDescription = "免费领取小白云手机\n永不关机，无限存储";
    private String mShareIconUrl = "http://static.example/crdoc/cphone_share_icon.png";

    private String mAppName = "";
    private String mShareDialogIconUrl = "";

    /**
     * Arguments go in a Bundle so they survive the fragment being recreated, and onCreate reads
     * them back. A blank icon URL leaves the layout's default icon, as Picasso rejects an empty path.
     */
    public static ShareDialogFragment newInstance(@NonNull String pAppName, @NonNull String pDescription, @NonNull String pShareDialogIconUrl) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_APP_NAME, pAppName);
        args.putString(BUNDLE_KEY_ICON_URL, pShareDialogIconUrl);
        args.putString(BUNDLE_KEY_DESC, pDescription);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null only when the fragment was made through newInstance. A
        // missing key yields "", so the title and URL still get built.
        mAppName = getArguments().getString(BUNDLE_KEY_APP_NAME, "");
        mShareDialogIconUrl = getArguments().getString(BUNDLE_KEY_ICON_URL, "");
        mDescription = getArguments().getString(BUNDLE_KEY_DESC, mDescription);
        mTitle = mAppName;
        mShareUrl = AppPrefs.getInstance().getAppShareFriendUrl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container);
        // This has to run before the dialog's content is installed, which is why it is here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own shape is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView tvShareContent = view.findViewById(R.id.tv_share_content);
        tvShareContent.setText(mTitle);
        ImageView ivShareIcon = view.findViewById(R.id.iv_icon);

        // The same drawable serves as placeholder and error image, so the icon slot is never
        // empty.
        if (!TextUtils.isEmpty(mShareDialogIconUrl))
        Picasso.with(ThisApplication.getInstance().getApplicationContext())
                .load(mShareDialogIconUrl)
                .placeholder(R.drawable.share_default_app_icon)
                .error(R.drawable.share_default_app_icon)
                .into(ivShareIcon);
        view.findViewById(R.id.iv_wechat_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareWebPageToWeChat(getActivity(), mShareUrl, mTitle, mDescription);
                dismiss();
            }
        });

        view.findViewById(R.id.iv_qq_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ and Weibo get the fixed promo icon, not the app icon shown in the dialog.
                ShareUtils.shareToQZone(getActivity(), mShareUrl, mTitle, mDescription, mShareIconUrl);
                dismiss();
            }
        });

        view.findViewById(R.id.iv_weibo_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareToQQ(getActivity(), mShareUrl, mTitle, mDescription, mShareIconUrl);
                dismiss();
            }
        });

        view.findViewById(R.id.iv_friend_circle_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareWebPageToWeChatTimeline(getActivity(), mShareUrl, mTitle, mDescription);
                dismiss();
            }
        });
        return view;
    }

    /**
     * Skips a destroyed manager, and logs instead of throwing any failure from show, such as
     * committing after state is saved. In that case the dialog is simply not shown.
     */
    public void showDialog(FragmentManager manager) {
        try {
            if (!manager.isDestroyed()) {
                super.show(manager, "ShareCloudApp");
            }
        } catch (Exception e) {
            KLog.e(e);
        }
    }
}
