/*
 * Screen that shows the cards supported for automatic card requests in a four-column grid and lets
 * the user turn the automatic request on or off. onCreate builds the grid and adapter, starts the
 * asynchronous list request, then lays a loading overlay over the page whose image bounces between
 * an up and a down animation. The request callback fills the adapter, sets the switch from the
 * server state, installs the switch's click handler and removes the overlay. The switch state
 * lives in the image view's tag, "on" or "off", and mChooseCardName holds the card sent when
 * switching on.
 */
package com.garretix.corassist.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garretix.corassist.App.AppRequester;
import com.garretix.corassist.App.XiaoiApplication;
import com.garretix.corassist.R;
import com.garretix.corassist.base.DataDef;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DonateCardsActivity extends BaseActivity implements Animation.AnimationListener{
	private RecyclerView mRvCards;
	private DonateCardsAdapter mDonateCardsAdapter;
	private ImageView mIvAutoCtrl;
	/**
	 * Card sent when the switch is turned on; set from the server reply and from the adapter's
	 * success callback, and kept after the switch is turned off.
	 */
	private String mChooseCardName;
	private int mChooseItem;
	
	/**
	 * Created during construction on the main thread, so the delayed start of the animation runs
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Loading overlay and its animations; all stay null until InitAnimationAndShow and the first
	 * animation run, which the null checks below allow for.
	 */
	private ImageView m_aniImageView = null;
	RelativeLayout m_parentFrame;
	private RelativeLayout m_imageFrame = null;
	TranslateAnimation m_upAnimation = null;
	TranslateAnimation m_downAnimation = null;
	
	private void ShowDownAnimation()
	{
		if (m_downAnimation == null)
    	{
    		// Loaded once and reused on every bounce; this activity is its listener so
    		// onAnimationEnd can start the opposite move.
    		m_downAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.loading_down_ani);
    		m_downAnimation.setAnimationListener(this);
    	}
		
		if (m_aniImageView != null)
		{
			m_aniImageView.startAnimation(m_downAnimation);
		}
	}
	
	private void ShowUpAnimation()
	{
		if (m_upAnimation == null)
    	{
    		m_upAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.loading_up_ani);
    		m_upAnimation.setAnimationListener(this);
    	}
    		
		if (m_aniImageView != null)
		{
			m_aniImageView.startAnimation(m_upAnimation);
		}
	}
	
	private void StartAnimation()
	{
		// The first upward move starts 200 ms after the overlay is added.
		mHandler.postDelayed(new Runnable() 
		{  
			public void run() 
	        {  
				ShowUpAnimation();
	        }
	        
		}, 200);
	}
	
	private void StopAnimation()
	{
		if (m_upAnimation != null)
    	{
    		m_upAnimation.cancel();
    	}
    	
    	if (m_downAnimation != null)
    	{
    		m_downAnimation.cancel();
    	}
    	
    	// Hiding the frame takes the bouncing image off screen; the null checks let this run even
    	// if the overlay was never created.
    	if (m_imageFrame != null)
    	{
    		m_imageFrame.setVisibility(View.GONE);
    	}
	}
	
	private void cancelChooseCard(){
		// Rows showing the current choice are refreshed before the name is cleared, because the
		// comparison needs the old name; the rows are rebound later and then see no choice.
		for (int i = 0; i < mDonateCardsAdapter.getItemCount(); i++){
			if (mDonateCardsAdapter.getChooseCardName().equals(
					((DonateCardsAdapter.ItemData)mDonateCardsAdapter.getItemDatas().get(i)).getDonateCardInfo().getCard_name())){
				mDonateCardsAdapter.notifyItemChanged(i);
			}
		}
		
		mDonateCardsAdapter.setChooseCardName("");
	}
	
    private void initData() {
        XiaoiApplication.getInstance().RequestDonateCardsList(new AppRequester.RequestCallback() {
            @Override
            public void OnRequestComplete(int request_code, AppRequester.ResultInfo result) {
                // Both failure exits return before initListener and StopAnimation, so the switch
                // gets no click handler and the overlay keeps bouncing.
                if (!result.IsSucceed()) {
                    Toast.makeText(DonateCardsActivity.this, "无法获取求卡列表信息", Toast.LENGTH_SHORT).show();
                    return;
                } 

                AppRequester.DonateCardsInfo donate_cards_info = (AppRequester.DonateCardsInfo) result;

                List<DataDef.DonateCardInfo> mSupportCards = donate_cards_info.mDonateCardInfo.getSupportCards();

                if(mSupportCards == null){
                    Toast.makeText(DonateCardsActivity.this, "无法获取求卡列表信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Items are appended to the list the adapter was built with in initView, which
                // starts empty.
                for (int i = 0; i < mSupportCards.size(); i++){
                    DonateCardsAdapter.ItemData itemData = new DonateCardsAdapter.ItemData();
                    itemData.setDonateCardInfo(donate_cards_info.mDonateCardInfo.getSupportCards().get(i));
                    mDonateCardsAdapter.getItemDatas().add(itemData);
                }

                // The adapter marks a card as chosen only while auto-request is enabled, but
                // mChooseCardName keeps the server's card either way, so switching on later
                // resends it.
                if (donate_cards_info.mDonateCardInfo.enable){
                    mDonateCardsAdapter.setChooseCardName(donate_cards_info.mDonateCardInfo.cardName);
                } else {
                    mDonateCardsAdapter.setChooseCardName("");
                }
                mChooseCardName = donate_cards_info.mDonateCardInfo.cardName;
                mDonateCardsAdapter.notifyDataSetChanged();

                //设置自动求卡开关状态
                if (donate_cards_info.mDonateCardInfo.enable){
                    mIvAutoCtrl.setTag("on");
                    Picasso.with(DonateCardsActivity.this).load(R.drawable.auto_donate_on).into(mIvAutoCtrl);
                } else {
                    mIvAutoCtrl.setTag("off");
                    Picasso.with(DonateCardsActivity.this).load(R.drawable.auto_donate_off).into(mIvAutoCtrl);
                }

                initListener();
                StopAnimation();
            }
        });
    }
	
	private void initListener(){
		mIvAutoCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag, not the drawable, tells whether the switch is on.
				if (mIvAutoCtrl.getTag().equals("on")){
					XiaoiApplication.getInstance().DisableDonateCard(new AppRequester.RequestCallback() {
						@Override
						public void OnRequestComplete(int request_code, AppRequester.ResultInfo result) {
							if (!result.IsSucceed()) {
								Toast.makeText(DonateCardsActivity.this, "关闭自动求卡失败", Toast.LENGTH_SHORT).show();
								return;
							}
							
							Picasso.with(DonateCardsActivity.this).load(R.drawable.auto_donate_off).into(mIvAutoCtrl);
							mIvAutoCtrl.setTag("off");
							
							//取消选中状态
							cancelChooseCard();
						}
					});
				} else {
					// Switching on needs a card name, from the server reply or from the adapter's
					// success callback.
					if (TextUtils.isEmpty(mChooseCardName)){
						Toast.makeText(DonateCardsActivity.this, "请选择卡片", Toast.LENGTH_SHORT).show();
						return;
					}
					
					XiaoiApplication.getInstance().SetDonateCard(mChooseCardName, new AppRequester.RequestCallback() {
						@Override
						public void OnRequestComplete(int request_code, AppRequester.ResultInfo result) {
							if (!result.IsSucceed()) {
								Toast.makeText(DonateCardsActivity.this, "设置自动求卡失败", Toast.LENGTH_SHORT).show();
								return;
							} 
								
							// The adapter is told to refresh before the choice is set; the rows
							// are rebound on a later layout pass and so show the new choice.
							mDonateCardsAdapter.notifyDataSetChanged();
							mDonateCardsAdapter.setChooseCardName(mChooseCardName);
							
							Toast.makeText(DonateCardsActivity.this, "设置自动求卡成功", Toast.LENGTH_SHORT).show();
							Picasso.with(DonateCardsActivity.this).load(R.drawable.auto_donate_on).into(mIvAutoCtrl);
							mIvAutoCtrl.setTag("on");
						}
					});
				}
			}
		});
	}
	
	private void initView() {
        m_parentFrame = (RelativeLayout) findViewById(R.id.rl_main);
		
		mRvCards = (RecyclerView) findViewById(R.id.rv_cards);
		mIvAutoCtrl = (ImageView) findViewById(R.id.iv_auto_ctrl);
		
		// Four cards per row, each a quarter of the screen width, with height kept at 340/283 of
		// the width; a 1080 px screen gives 270 x 324.
		int cardWidth = getResources().getDisplayMetrics().widthPixels / 4;
		int cardHeight = (int)(cardWidth / 283f * 340);
		mDonateCardsAdapter = new DonateCardsAdapter(DonateCardsActivity.this, new ArrayList<DonateCardsAdapter.ItemData>(), 
				cardHeight, cardWidth, new DonateCardsAdapter.OnSetDonateCardSuccessCallback() {
			@Override
			public void onSuccess(final String cardName, int Item) {
				Picasso.with(DonateCardsActivity.this).load(R.drawable.auto_donate_on).into(mIvAutoCtrl);
				mIvAutoCtrl.setTag("on");
				
				mChooseCardName = cardName;
				mChooseItem = Item;
			}
		});
		GridLayoutManager layoutManager = new GridLayoutManager(DonateCardsActivity.this, 4);
		mRvCards.setAdapter(mDonateCardsAdapter);
		mRvCards.setLayoutManager(layoutManager);
	}
	
	void InitAnimationAndShow()
	{
		// img
		LayoutInflater inflater= LayoutInflater.from(this);
        // Inflated with no parent, so the full-size layout params are given when it is added on
        // top of rl_main.
        m_imageFrame = (RelativeLayout)inflater.inflate(R.layout.donate_card_loading, null);
        
        m_aniImageView = (ImageView)m_imageFrame.findViewById(R.id.loading_img);
        
        RelativeLayout.LayoutParams frame_param = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        
        m_parentFrame.addView(m_imageFrame, frame_param);
        
		StartAnimation();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donate_cards);
		
		initView();
		initData();
		
		InitAnimationAndShow();
	}
	
	public void onClickBack(View v){
		this.finish();
	}

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    	// Each finished move starts the other, so the image bounces until StopAnimation runs.
    	if (animation == m_upAnimation)
    	{
    		ShowDownAnimation();
    	}
    	else if (animation == m_downAnimation)
    	{
    		ShowUpAnimation();
    	}
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
