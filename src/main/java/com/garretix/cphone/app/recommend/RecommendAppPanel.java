/*
 * Shows one page of up to nine recommended apps in a grid. When an app is tapped, the panel opens
 * its detail screen and finishes the host activity. The page index comes from the arguments and
 * picks which slice of the shared recommended list this panel shows. onActivityCreated starts a
 * task and, on success, reads the list from DataManager and adds one CommonAppItem per app.
 * m_visible tracks whether the view exists, so a result that arrives after onDestroyView adds
 * nothing.
 */
package com.garretix.cphone.app.recommend;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.garretix.cphone.R;
import com.garretix.cphone.app.AppInfoActivity;
import com.garretix.cphone.core.commondef.ListDataSet;
import com.garretix.cphone.core.commondef.TaskCallback;
import com.garretix.cphone.core.data.DataManager;
import com.garretix.cphone.core.data.TaskFactory;
import com.garretix.cphone.core.typedef.AppInfo;
import com.garretix.cphone.core.typedef.AppList;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.cphone.widget.CommonAppItem;

public class RecommendAppPanel extends Fragment {

    /**
     * Argument key written by newInstance and read in onAttach.
     */
    public static String Param_PageIndex = "PageIndex";

    /**
     * True from view creation until onDestroyView; initAppFrame checks it before touching
     * m_appFrame or resources.
     */
    private boolean m_visible = false;
    private GridLayout m_appFrame;
    /**
     * One listener is shared by every app cell; it reads the app id from the clicked view itself.
     */
    private ItemClickListener m_clickListener = new ItemClickListener();
    private int m_pageIndex = 0;

    public static RecommendAppPanel newInstance(int pageIndex) {
        Bundle args = new Bundle();
        args.putInt(Param_PageIndex, pageIndex);

        RecommendAppPanel fragment = new RecommendAppPanel();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getInt gives 0, the first page, when the key is absent from the arguments.
        m_pageIndex = getArguments().getInt(Param_PageIndex);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ctrl_recommend_app_panel, container, false);

        m_visible = true;
        m_appFrame = (GridLayout) view.findViewById(R.id.app_frame);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        m_visible = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        m_visible = true;
        DataManager.getInstance().getRecommendAppList();
        TaskFactory.getInstance().newRecommendAppTask().execute(new TaskCallback<AppList>() {

            @Override
            public void onTaskComplete(Result result, AppList resp) {
                if (result.isSucceed()) {
                    // The task's response is not used; the list is read again from DataManager.
                    initAppFrame(DataManager.getInstance().getRecommendAppList());
                }
            }
        });
    }

    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // This listener is only attached to CommonAppItem cells in initAppFrame, so the cast
            // holds.
            CommonAppItem item = (CommonAppItem) v;
            AppInfoActivity.start(getActivity(), item.getAppId());
            // The host activity closes right after the detail screen is launched.
            getActivity().finish();
        }
    }

    private void initAppFrame(ListDataSet<AppInfo> appInfos) {
        if (m_visible) {
            Resources res = getResources();
            // Colour and width are read once per fill and applied to every cell.
            int textColor = res.getColor(R.color.main_page_text_color);
            int itemWidth = res.getDimensionPixelSize(R.dimen.recommend_app_item_width);
            int page = m_pageIndex;

            // Nine apps per page, so page 2 starts at index 18.
            int beginIndex = page * 9;
            // Capped at nine, fewer on the last page: with 20 apps, page 2 gets min(9, 20 - 18) =
            // 2. A page past the end gives zero or less, and the loop adds nothing.
            int count = Math.min(9, appInfos.size() - beginIndex);

            // One params object serves every cell: a fixed width from resources and a height that
            // wraps the content.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // 添加应用
            for (int i = 0; i < count; i++) {
                AppInfo appInfo = appInfos.get(beginIndex + i);
                CommonAppItem appItem = new CommonAppItem(getActivity(), null);
                appItem.setTextColor(textColor);

                appItem.setOnClickListener(m_clickListener);
                appItem.setAppId(appInfo.appId);
                appItem.setPackName(appInfo.packName);
                appItem.setIconImage(appInfo.iconUrl);
                appItem.setAppName(appInfo.appName);

                // Appended after any cells already in the grid; nothing is removed first.
                m_appFrame.addView(appItem, layoutParams);
            }
        }
    }
}
