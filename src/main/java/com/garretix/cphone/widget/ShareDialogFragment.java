package com.garretix.cphone.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.util.log.LogManager;
import com.squareup.picasso.Picasso;

/**
 * Share sheet for an app page (AppInfoActivity): shows the title and the icon and shares the app's
 * share link, with the given title and description, to the four targets of ShareFriendDialog.
 */
public class ShareDialogFragment extends DialogFragment {
    private static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
    private static final String BUNDLE_KEY_DESC = "BUNDLE_KEY_DESC";
    private static final String BUNDLE_KEY_ICON_URL = "BUNDLE_KEY_ICON_URL";

    private String title = "";
    private String description = "";
    private String iconUrl = "";
    private String shareUrl = "";

    public static ShareDialogFragment newInstance(String title, String description, String iconUrl) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_TITLE, title);
        args.putString(BUNDLE_KEY_DESC, description);
        args.putString(BUNDLE_KEY_ICON_URL, iconUrl);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString(BUNDLE_KEY_TITLE, title);
        description = args.getString(BUNDLE_KEY_DESC, description);
        iconUrl = args.getString(BUNDLE_KEY_ICON_URL, iconUrl);
        shareUrl = AppPrefs.getInstance().getAppShareFriendUrl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        ((TextView) view.findViewById(R.id.tv_share_content)).setText(title);
        // Without an icon URL the layout's default icon stays.
        if (!TextUtils.isEmpty(iconUrl)) {
            Picasso.with(getContext()).load(iconUrl)
                    .placeholder(R.drawable.share_default_app_icon)
                    .error(R.drawable.share_default_app_icon)
                    .into((ImageView) view.findViewById(R.id.iv_icon));
        }

        view.findViewById(R.id.iv_wechat_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareWebPageToWeChat(getActivity(), shareUrl, title, description);
                dismiss();
            }
        });
        view.findViewById(R.id.iv_qq_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareToQZone(getActivity(), shareUrl, title, description, iconUrl);
                dismiss();
            }
        });
        view.findViewById(R.id.iv_weibo_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareToQQ(getActivity(), shareUrl, title, description, iconUrl);
                dismiss();
            }
        });
        view.findViewById(R.id.iv_friend_circle_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareWebPageToWeChatTimeline(getActivity(), shareUrl, title, description);
                dismiss();
            }
        });
        return view;
    }

    /**
     * Does nothing once the manager is destroyed; a failure to show (e.g. after state is saved) is
     * logged, not thrown.
     */
    public void showDialog(FragmentManager manager) {
        try {
            if (!manager.isDestroyed()) {
                super.show(manager, "ShareDialog");
            }
        } catch (Exception e) {
            LogManager.printException(e);
        }
    }
}
