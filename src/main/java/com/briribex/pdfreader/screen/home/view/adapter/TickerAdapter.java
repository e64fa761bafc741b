/*
 * Shows subscription price options as selectable tiles, pairing each pricing with the label at the
 * same index and showing the price with a currency sign. Selection is kept on the adapter as one
 * chosen pricing plus four flags, one per tile position, with every position from 3 upward sharing
 * the fourth flag. The very first bind sets the first flag and makes the bound pricing the choice.
 * A tap then sets only its own tile's flag, stores that tile's pricing, and refreshes the whole
 * list so every tile repaints from the flags through updateBackground.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.ChannelUtils;

import java.util.List;

import briribex.kmdatacenter.bean.response.GetSubscribeResponse;

public class TickerAdapter extends RecyclerView.Adapter<TickerAdapter.TickerViewHolder> {

    private List<GetSubscribeResponse.PricingsBean> pricings;
    /**
     * Read at the same index as pricings, so it needs at least as many entries as there are
     * pricings.
     */
    private List<String>             labels;
    private GetSubscribeResponse.PricingsBean selectedPricing;
    /**
     * True until the first bind, which sets the default selection once; later binds leave the
     * choice alone.
     */
    private boolean                         initialSelection = true;
    private boolean firstSelected;
    private boolean secondSelected;
    private boolean thirdSelected;
    private boolean fourthSelected;

    public TickerAdapter(List<GetSubscribeResponse.PricingsBean> pricings, List<String> labels) {
        this.pricings = pricings;
        this.labels = labels;

    }

    @Override
    public TickerViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createItemHolder(parent, position);
    }

    @SuppressLint("InflateParams")
    public TickerViewHolder createItemHolder(ViewGroup parent, int position) {
        View        layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticker_cloud_adapter_item, parent, false);
        TickerViewHolder holder = new TickerViewHolder(this,layout);

        return holder;
    }

    @Override
    public void onBindViewHolder(TickerViewHolder holder, int position) {
        bindItem(holder, position);
    }

    static class TickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TickerAdapter adapter;
        private LinearLayout container;
        private TextView     numberText;
        private TextView     valueText;
        private Context      context;

        public TickerViewHolder(TickerAdapter adapter, View layout) {
            super(layout);
            this.adapter = adapter;
            context = layout.getContext();
            container = (LinearLayout) layout.findViewById(R.id.ticker_cloud_container);
            numberText = (TextView) layout.findViewById(R.id.ticker_number);
            valueText = (TextView) layout.findViewById(R.id.ticker_value);
            container.setOnClickListener(this);

        }

        /**
         * Paints a tile from the flag matching its adapter position: position 0 reads
         * firstSelected, 1 secondSelected, 2 thirdSelected, and any other, such as 5, reads
         * fourthSelected.
         */
        public void updateBackground() {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == 0) {
                if (adapter.firstSelected) {
                    container.setBackgroundResource(R.drawable.ticker_recharge_choose_background);
                    // The number strip takes the chosen color when selected and the plain one
                    // otherwise.
                    numberText.setBackgroundColor(context.getResources().getColor(R.color.ticker_choose_back));
                } else {
                    container.setBackgroundResource(R.drawable.ic_ticker_not_choose_background);
                    numberText.setBackgroundColor(context.getResources().getColor(R.color.__center));
                }
            } else if (adapterPosition == 1) {
                if (adapter.secondSelected) {
                    container.setBackgroundResource(R.drawable.ticker_recharge_choose_background);
                    numberText.setBackgroundColor(context.getResources().getColor(R.color.ticker_choose_back));
                } else {
                    container.setBackgroundResource(R.drawable.ic_ticker_not_choose_background);
                    numberText.setBackgroundColor(context.getResources().getColor(R.color.__center));
                }
            } else if (adapterPosition == 2) {
                if (adapter.thirdSelected) {
                    container.setBackgroundResource(R.drawable.ticker_recharge_choose_background);
                    numberText.setBackgroundColor(context.getResources().getColor(R.color.ticker_choose_back));
                } else {
                    container.setBackgroundResource(R.drawable.ic_ticker_not_choose_background);
                    numberText.setBackgroundColor(context.getResources().getColor(R.color.__center));
                }
            } else {
                if (adapter.fourthSelected) {
                    container.setBackgroundResource(R.drawable.ticker_recharge_choose_background);
                    numberText.setBackgroundColor(context.getResources().getColor(R.color.ticker_choose_back));
                } else {
                    container.setBackgroundResource(R.drawable.ic_ticker_not_choose_background);
                    numberText.setBackgroundColor(context.getResources().getColor(R.color.__center));
                }
            }
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // A tap during a layout change or on a removed row has no position and is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            adapter.selectedPricing = adapter.getPricing(adapterPosition);
            ((ViewGroup) v).getChildAt(0).setBackgroundColor(context.getResources().getColor(R.color.ticker_choose_back));
            // The tapped tile is painted at once, before the refresh below repaints it from the
            // flags.
            container.setBackgroundResource(R.drawable.ic_ticker_choose_background);
            // Exactly one flag ends up true; positions 3 and above all set the fourth.
            if (adapterPosition == 0) {
                adapter.firstSelected = true;
                adapter.secondSelected = false;
                adapter.thirdSelected = false;
                adapter.fourthSelected = false;
            } else if (adapterPosition == 1) {
                adapter.firstSelected = false;
                adapter.secondSelected = true;
                adapter.thirdSelected = false;
                adapter.fourthSelected = false;
            } else if (adapterPosition == 2) {
                adapter.firstSelected = false;
                adapter.secondSelected = false;
                adapter.thirdSelected = true;
                adapter.fourthSelected = false;
            } else {
                adapter.firstSelected = false;
                adapter.secondSelected = false;
                adapter.thirdSelected = false;
                adapter.fourthSelected = true;
            }
            // Rebinding every row lets the previously chosen tile go back to its unselected look.
            adapter.notifyDataSetChanged();
        }
    }

    public void bindItem(TickerViewHolder holder, int position) {
        final GetSubscribeResponse.PricingsBean pricing = pricings.get(holder.getAdapterPosition());
        // Pricing and label come from the two lists by index.
        holder.numberText.setText(labels.get(position));
        // The dollar sign is shown when ChannelUtils.isGoogleChannel is true and the yen sign
        // otherwise, so a price of 9.99 shows as "$9.99" in the first case.
        holder.valueText.setText((ChannelUtils.isGoogleChannel() ? "$" : "¥") + pricing.getPrice());
        // the first bound item starts out selected
        if (initialSelection) {
            initialSelection = false;
            firstSelected = true;
            secondSelected = false;
            thirdSelected = false;
            fourthSelected = false;
            // The first bound pricing is what getSelectedPricing returns until a tile is tapped.
            selectedPricing = pricing;
            holder.container.setBackgroundResource(R.drawable.ticker_recharge_choose_background);
        }
        // Runs on every bind so recycled tiles repaint from the current flags rather than keep the
        // look of the row they showed before.
        holder.updateBackground();

    }

    public GetSubscribeResponse.PricingsBean getPricing(int position) {
        return pricings.get(position);
    }

    @Override
    public int getItemCount() {
        return pricings.size();
    }

    public GetSubscribeResponse.PricingsBean getSelectedPricing() {
        // Null until the first bind has run.
        return selectedPricing;
    }
}
