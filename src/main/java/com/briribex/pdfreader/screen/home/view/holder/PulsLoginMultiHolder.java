/*
 * Binds the login and register row. Each of its two text views starts the activity class carried
 * by the bound PulsLoginType, launched from the adapter's activity.
 */
package com.briribex.pdfreader.screen.home.view.holder;

import android.view.View;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.screen.home.view.multitype.PulsLoginType;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.widget.recyclerview.multitype.a.MultiTypeViewHolder;

public class PulsLoginMultiHolder extends MultiTypeViewHolder<ActivityItemBinder,PulsLoginType> {

    private TextView login;
    private TextView register;


    public PulsLoginMultiHolder(View itemView, ActivityItemBinder adapter) {
        super(itemView, adapter);
        login = itemView.findViewById(R.id.tv_home_item_puls_login);
        register = itemView.findViewById(R.id.tv_home_item_puls_register);

    }

    @Override
    public void bind(int position, PulsLoginType PulsLoginType) {

        // The listeners are set in bind rather than the constructor, so a recycled holder launches
        // the classes of the item it currently shows.
        login.setOnClickListener(v -> AppUtils.startActivityClass(adapter.activity,PulsLoginType.login));
        register.setOnClickListener(v -> AppUtils.startActivityClass(adapter.activity,PulsLoginType.register));
    }
}
