/*
 * Shows a list of donate cards and lets the user pick one as the chosen card through a server
 * request. Each row loads its card icon with Picasso. A row shows a tick overlay when its card
 * name equals the chosen name held in the adapter. Clicking a row asks
 * XiaoiApplication.SetDonateCard to set that card. Only when the request succeeds does the adapter
 * store the new name, refresh the old and new rows, and pass the name and position to the success
 * callback.
 */
package com.garretix.corassist.Activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.garretix.corassist.App.AppRequester;
import com.garretix.corassist.App.XiaoiApplication;
import com.garretix.corassist.R;
import com.garretix.corassist.base.DataDef;
import com.squareup.picasso.Picasso;

import java.util.List;

class DonateCardsAdapter extends RecyclerView.Adapter {

    /**
     * Row model; the adapter reads only the card info when binding.
     */
    public static class ItemData {
        private int mItemType;
        private DataDef.DonateCardInfo mDonateCardInfo;

        public DataDef.DonateCardInfo getDonateCardInfo() {
            return mDonateCardInfo;
        }

        public int getItemType() {
            return mItemType;
        }

        public void setDonateCardInfo(DataDef.DonateCardInfo donateCardInfo) {
            this.mDonateCardInfo = donateCardInfo;
        }

        public void setItemType(int itemType) {
            this.mItemType = itemType;
        }
    }

    class CardHolder extends RecyclerView.ViewHolder {
        ImageView mIvCard;
        ImageView mIvChoose;

        /**
         * Forces the card image to the adapter's fixed size so every row matches and Picasso's
         * fit() has set bounds to scale into.
         */
        public CardHolder(View view, int cardHeight, int cardWidth) {
            super(view);
            this.mIvChoose = (ImageView) view.findViewById(R.id.iv_choose);
            this.mIvCard = (ImageView) view.findViewById(R.id.iv_card);
            this.mIvCard.getLayoutParams().height = cardHeight;
            this.mIvCard.getLayoutParams().width = cardWidth;
        }
    }

    /**
     * Called only after a successful SetDonateCard request, with the newly chosen card name and
     * its adapter position.
     */
    public interface OnSetDonateCardSuccessCallback {
        void onSuccess(String str, int i);
    }

    private final int mCardHeight;
    private final int mCardWidth;
    /**
     * While this is null, no row's name matches, so no tick is shown; call setChooseCardName
     * before binding to mark the initial card.
     */
    private String mChooseCardName;
    /**
     * Starts at 0, so a successful click before any row has matched also refreshes row 0.
     */
    private int mChooseItem;
    private Context mContext;
    private List<ItemData> mItemDatas;
    private OnSetDonateCardSuccessCallback mOnSetDonateCardSuccessCallback;

    public DonateCardsAdapter(Context context, List<ItemData> itemDatas, int cardHeight, int cardWidth, OnSetDonateCardSuccessCallback onSetDonateCardSuccessCallback) {
        this.mContext = context;
        this.mItemDatas = itemDatas;
        this.mCardHeight = cardHeight;
        this.mCardWidth = cardWidth;
        this.mOnSetDonateCardSuccessCallback = onSetDonateCardSuccessCallback;
    }

    public String getChooseCardName() {
        return this.mChooseCardName;
    }

    public int getChooseItem() {
        return this.mChooseItem;
    }

    public int getItemCount() {
        return this.mItemDatas.size();
    }

    public List<ItemData> getItemDatas() {
        return this.mItemDatas;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final CardHolder holder = (CardHolder) viewHolder;
        // Shows card_default while the icon loads and also if it fails to load.
        Picasso.with(holder.itemView.getContext()).load(((ItemData) this.mItemDatas.get(i)).getDonateCardInfo().getIcon()).fit().placeholder(R.drawable.card_default).error(R.drawable.card_default).into(holder.mIvCard);
        // Mark the card that is currently chosen for automatic requests
        if (((ItemData) this.mItemDatas.get(i)).getDonateCardInfo().getCard_name().equals(this.mChooseCardName)) {
            Picasso.with(holder.itemView.getContext()).load(R.drawable.choose).into(holder.mIvChoose);
            holder.mIvChoose.setVisibility(View.VISIBLE);
            // Recording the position here lets a later click refresh this row so its tick is
            // cleared.
            this.mChooseItem = i;
        } else {
            // Views are recycled, so the tick must be hidden explicitly on rows that are not
            // chosen.
            holder.mIvChoose.setVisibility(View.GONE);
        }
        // The position is captured at bind time; each rebind replaces the listener, so a click
        // uses the position from the latest bind.
        final int cardPoisiton = holder.getAdapterPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                XiaoiApplication.getInstance().SetDonateCard(((ItemData) DonateCardsAdapter.this.mItemDatas.get(cardPoisiton)).getDonateCardInfo().getCard_name(), new AppRequester.RequestCallback() {
                    public void OnRequestComplete(int code, AppRequester.ResultInfo resultInfo) {
                        // On failure, the chosen name and tick stay unchanged and only a failure
                        // toast is shown.
                        if (!resultInfo.IsSucceed()) {
                            Toast.makeText(DonateCardsAdapter.this.mContext, "设置自动求卡失败", 0).show();
                            return;
                        }
                        DonateCardsAdapter.this.mChooseCardName = ((ItemData) DonateCardsAdapter.this.mItemDatas.get(cardPoisiton)).getDonateCardInfo().getCard_name();
                        // Refresh both the previously chosen and the newly chosen item
                        DonateCardsAdapter.this.notifyItemChanged(DonateCardsAdapter.this.mChooseItem);
                        DonateCardsAdapter.this.notifyItemChanged(cardPoisiton);
                        // Assigned only after the old position was used for the refresh above.
                        DonateCardsAdapter.this.mChooseItem = cardPoisiton;
                        Toast.makeText(DonateCardsAdapter.this.mContext, "设置自动求卡成功", 0).show();
                        DonateCardsAdapter.this.mOnSetDonateCardSuccessCallback.onSuccess(DonateCardsAdapter.this.mChooseCardName, DonateCardsAdapter.this.mChooseItem);
                    }
                });
            }
        });
    }

    /**
     * Every row uses the same layout and fixed card size; the view type argument is ignored.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CardHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_donate_cards_card_item, viewGroup, false), this.mCardHeight, this.mCardWidth);
    }

    public void setChooseCardName(String cardName) {
        this.mChooseCardName = cardName;
    }
}
