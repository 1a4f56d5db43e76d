/*
 * Renders one page of the recommended-app grid, chosen by a page index passed in the fragment
 * arguments. newInstance stores the index, onAttach reads it back, and onCreateView inflates the
 * grid and sets viewReady. onActivityCreated requests the recommended apps; on success it renders
 * this page's slice of CPhoneManager's device info list. viewReady is cleared in onDestroyView, so
 * a callback that arrives after the view is gone adds nothing. Tapping an item opens the app info
 * screen and finishes the host activity.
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
import com.garretix.cphone.api.collection.ArrayBackedList;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.model.AppInfo;
import com.garretix.cphone.core.model.AppInfoList;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.app.AppInfoActivity;
import com.garretix.cphone.widget.CommonAppItem;

/**
 * 推荐应用列表的Fragment
 */
public class RecommendAppPageFragment extends Fragment {

    /**
     *  索引存放和获取的Key。
     */
    public static String ARG_PAGE_INDEX = "PageIndex";
    /**
     * 每个App项的Panel控件。
     */
    private GridLayout gridLayout;
    /**
     * 是否创建了View。
     */
    private boolean viewReady = false;
    /**
     * App项的点击事件。
     */
    private AppItemClickListener clickListener = new AppItemClickListener();
    /**
     * 页面索引。
     */
    private int pageIndex = 0;

    /**
     * 创建具体的指定页号的页面。
     * @param pageIndex 页面索引
     * @return 页面对象。
     */
    public static RecommendAppPageFragment newInstance(int pageIndex) {
        // The index goes in the arguments Bundle rather than a field, because the framework
        // restores arguments when it recreates the fragment.
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_INDEX, pageIndex);
        RecommendAppPageFragment fragment = new RecommendAppPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 渲染页面数据，每页最多9个应用。
     *
     * @param apps 数据列表。
     */
    private void renderPage(ArrayBackedList<AppInfo> apps) {
        if (viewReady) {
            Resources resources = getResources();
            int textColor = resources.getColor(R.color.main_page_text_color);
            int width = resources.getDimensionPixelSize(R.dimen.recommend_app_item_width);
            // Page p covers list indices 9p to 9p+8. For page 2 with 20 apps, the start is 18 and
            // appCount = min(9, 2) = 2. If the start is past the end, appCount is zero or negative
            // and the loop adds nothing.
            int startAppIndex = pageIndex * 9;
            int appCount = Math.min(9, apps.size() - startAppIndex);

            // One LayoutParams instance is shared by every item and gives each a fixed width from
            // resources.
            ViewGroup.LayoutParams itemLayout = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < appCount; i++) {
                AppInfo appInfo = apps.get(startAppIndex + i);
                // Each item keeps its app id and package name, and the click listener reads the id
                // back.
                CommonAppItem item = new CommonAppItem(getActivity(), null);

                item.setTextColor(textColor);

                item.setOnClickListener(clickListener);
                item.setAppId(appInfo.appId);
                item.setPackName(appInfo.packageName);

                item.setIconImage(appInfo.iconUrl);
                item.setAppName(appInfo.appName);

                // Items are appended to the grid, which is not cleared first, so each successful
                // render adds another set.
                gridLayout.addView(item, itemLayout);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
        CPhoneManager.getInstance().getDeviceInfo();

        // On success the list is read from CPhoneManager's device info, not from the result
        // argument. Failed responses render nothing.
        RequestManager.getInstance().requestRecommendApps()
                .execute(new ResultCallback<AppInfoList>() {
                    @Override
                    public void onResult(BaseResponse response, AppInfoList result) {
                        if (response.isSuccess()) {
                            ArrayBackedList<AppInfo> apps = CPhoneManager.getInstance().getDeviceInfo();
                            renderPage(apps);
                        }
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The arguments are set by newInstance. onAttach runs before onCreateView and
        // onActivityCreated, so pageIndex is known before rendering.
        pageIndex = getArguments().getInt(ARG_PAGE_INDEX);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ctrl_recommend_app_panel, container, false);
        viewReady = true;
        gridLayout = (GridLayout) view.findViewById(R.id.app_frame);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag makes renderPage skip callbacks that arrive after the view is
        // destroyed.
        viewReady = false;
    }

    /**
     * App点击事件处理类。
     */
    private class AppItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This listener is attached only to CommonAppItem views in renderPage, so the cast
            // holds. Finishing the activity closes the recommend screen once the info screen
            // starts.
            CommonAppItem item = (CommonAppItem) v;
            AppInfoActivity.startWithEncodedUrl(getActivity(), item.getAppId());
            getActivity().finish();
        }
    }

}
