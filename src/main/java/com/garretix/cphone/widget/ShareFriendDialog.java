/*
 * A dialog fragment that lets the user share an invitation link through four share buttons, each
 * passing the same URL, title and description to ShareUtils and then closing the dialog. The
 * factory methods put the title, description and invite code into the arguments Bundle, and
 * onAttach copies them into the fields. onCreate then builds shareUrl, which needs the invite code
 * already read; the lifecycle calls attach before create, so it is. showSafely wraps show so that
 * a destroyed FragmentManager or a thrown exception is skipped or logged instead of propagating.
 */
package com.garretix.cphone.widget;

import android.app.Activity;
import android.content.Context;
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

import com.garretix.cphone.R;
import com.garretix.cphone.base.ShareUtils;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.util.log.LogManager;

public class ShareFriendDialog extends DialogFragment {
    private String shareUrl = null;
    private String shareTitle = "安全  省电  隐私";
    private String shareDesc = "免费领取小白云手机\n永不关机，无限存储";
    private String shareImageUrl = "http://cdn.example/crdoc/share_icon.png";
    private String inviteCode = "";

    public static ShareFriendDialog newInstance() {
        Bundle args = new Bundle();
        ShareFriendDialog fragment = new ShareFriendDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static ShareFriendDialog newInstance(String title, String desc, String inviteCode) {
        Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_TITLE", title);
        args.putString("BUNDLE_KEY_DESC", desc);
        args.putString("BUNDLE_KEY_INVITE_CODE", inviteCode);
        ShareFriendDialog fragment = new ShareFriendDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each getString keeps the field's current value as its default, so the no-argument
     * newInstance leaves the built-in title and description and an empty invite code.
     */
    private void readArguments() {
        Bundle args = getArguments();
        shareTitle = args.getString("BUNDLE_KEY_TITLE", shareTitle);
        shareDesc = args.getString("BUNDLE_KEY_DESC", shareDesc);
        inviteCode = args.getString("BUNDLE_KEY_INVITE_CODE", inviteCode);
    }

    public void showSafely(FragmentManager fragmentManager) {
        try {
            if (!fragmentManager.isDestroyed()) {
                super.show(fragmentManager, "ShareFriendApp");
            }
        } catch (Exception e) {
            LogManager.printException(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        readArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Either overload may be the one the platform calls, so both read the arguments; reading
        // twice only reassigns the same values.
        readArguments();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareUrl = AppPrefs.getInstance().getAppShareFriendUrl();
        // The stored preference URL acts only as a switch: when it is non-empty, shareUrl is
        // replaced by the cloud info share URL. When it is empty or null, shareUrl keeps that
        // value.
        if (!TextUtils.isEmpty(shareUrl)) {

            // The invite code is appended as a query parameter, e.g. code ABC adds "&invite=ABC"
            // to the cloud URL; an empty code adds nothing.
            shareUrl = CPhoneManager.getInstance().getCloudInfo().getAppShareUrl()
                    + (TextUtils.isEmpty(inviteCode)?"":"&invite="+inviteCode);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_friend, container);

        // Window features must be requested before content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colour 0 is fully transparent, so only the inflated layout's own drawing shows instead
        // of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        view.findViewById(R.id.iv_wechat_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareUtils.shareWebPageToWeChat(getActivity(), shareUrl, shareTitle, shareDesc);
                // The dialog is dismissed right after the share call, whatever that call's
                // outcome.
                dismiss();
            }
        });

        view.findViewById(R.id.iv_qq_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareUtils.shareToQZone(getActivity(), shareUrl, shareTitle, shareDesc, shareImageUrl);
                dismiss();
            }
        });

        view.findViewById(R.id.iv_weibo_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareUtils.shareToQQ(getActivity(), shareUrl, shareTitle, shareDesc, shareImageUrl);
                dismiss();
            }
        });

        view.findViewById(R.id.iv_friend_circle_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareWebPageToWeChatTimeline(getActivity(), shareUrl, shareTitle, shareDesc);
                dismiss();
            }
        });

        return view;
    }

}
