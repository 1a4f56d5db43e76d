/*
 * Shows a game's channel versions in a vertical list, titled with the game name passed as
 * BUNDLE_KEY_GAME_NAME. onCreate sets the layout, and views are looked up only later in
 * onInitFinished, so that step depends on setContentView having run first. A loading state stays
 * visible until loadChannels fills the adapter's list after a two-second delay and switches to
 * content.
 */
package com.garretix.cphone.app.marekt;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garretix.cphone.R;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.widget.CommonClientCtrl;
import com.garretix.cphone.widget.CommonTitleBar;

import java.util.ArrayList;

public class GameChannelListActivity extends BaseActivity {
    /*页面控件*/
    private CommonTitleBar titleBar;
    private CommonClientCtrl clientCtrl;
    private RecyclerView channelList;
    /*适配器*/
    private GameChannelAdapter channelAdapter;

    private void syncDeviceInfo() {
        this.titleBar = (CommonTitleBar) this.findViewById(R.id.ctb);
        // Reads the extras bundle, which must be present. A missing name key gives the empty
        // default, so the title then starts with the dash.
        String gameName = this.getIntent().getExtras().getString("BUNDLE_KEY_GAME_NAME", "");
        this.titleBar.setTitle(gameName + "-" + "版本选择");

        this.clientCtrl = (CommonClientCtrl) this.findViewById(R.id.ccc);
        this.clientCtrl.showLoading();

        this.channelList = (RecyclerView) this.findViewById(R.id.rv_game_channel_list);
        this.channelAdapter = new GameChannelAdapter(new ArrayList<GameChannelAdapter.ChannelItem>());
        this.channelList.setLayoutManager(new LinearLayoutManager(this));
        this.channelList.setAdapter(this.channelAdapter);

        this.loadChannels();
    }

    // Fills the list with placeholder channels after a delay.
    private void loadChannels(){
        // Runs on the main thread, where adapter and view updates must happen, 2000 ms after
        // posting.
        this.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                // Appends thirty identical items to the adapter's own list, then refreshes the
                // view once with a single notifyDataSetChanged.
                for(int i=0;i<30;i++){
                    GameChannelAdapter.ChannelItem item = new GameChannelAdapter.ChannelItem();
                    item.name = "百度版";
                    item.iconUrl = "http://d.hiphotos.bdimg.com/wisegame/pic/item/f145d688d43f879477c5ee76da1b0ef41bd53ab4.jpg";
                    channelAdapter.getChannels().add(item);
                }
                channelAdapter.notifyDataSetChanged();
                clientCtrl.showContent();
            }
        },2000l);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        this.syncDeviceInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_game_channel_list);
    }
}
