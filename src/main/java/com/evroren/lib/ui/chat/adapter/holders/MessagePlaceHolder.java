/*
 * Shows one chat message in a row that carries a date label, a time label, a sender icon, a map
 * image and two map text labels. The constructor fills the annotated view fields through
 * ButterKnife and stores the shared match user. bind then hands the message and those views to
 * helpers inherited from MessageBaseHolder, in a fixed order.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.match.MatchUser;

public class MessagePlaceHolder extends MessageBaseHolder {

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;

    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;

    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;

    @BindView(com.velrotor.ui.R.id.chat_map)
    AppCompatImageView chatMap;

    @BindView(com.velrotor.ui.R.id.chat_map_title)
    AppCompatTextView chatMapTitle;

    @BindView(com.velrotor.ui.R.id.chat_map_sub_title)
    AppCompatTextView chatMapSubTitle;

    /**
     * The same match user is used for every bind of this holder and is only read here, as the user
     * argument to addUserIcon.
     */
    private MatchUser matchUser;

    public MessagePlaceHolder(View itemView, MatchUser matchUser) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.matchUser = matchUser;
    }

    /**
     * A null message leaves every view untouched, so each view keeps whatever it showed before.
     * The one map image view goes to both addMapAction and addLoadMap.
     */
    public void bind(@Nullable Message message, boolean showDate, boolean hideUserIcon) {
        if (message != null) {
            // Add Date
            addDate(message, chatDate, showDate);
            // Add Create At
            addCreateAt(message, chatHour);
            // Add User Icon
            addUserIcon(message, chatUserIcon, matchUser, hideUserIcon);
            // Add Handler
            addMapAction(message, chatMap);
            // Add Map Snapshot
            addLoadMap(message, chatMap);
            // Add Map Info
            addMapInfo(message, chatMapTitle, chatMapSubTitle);

        }
    }
}
