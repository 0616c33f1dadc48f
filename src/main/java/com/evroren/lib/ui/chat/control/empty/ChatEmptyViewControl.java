/*
 * Shows or hides a placeholder for a chat with no messages, filling it with the matched user's
 * picture, a title built from their name and match time, an expiry line and a progress bar. The
 * constructor looks up the child views and registers a keyboard listener only when both arguments
 * are non-null; otherwise every field stays null and later calls change nothing. showForEmptyData
 * is the entry point: it sets visibility from the message list, then runs the image and text
 * loaders. Both the keyboard listener and loadMatchInfo set visibility on the same views, so
 * whichever runs last decides what is shown.
 */
package com.evroren.lib.ui.chat.control.empty;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.date.AppPrettyTime;
import com.evroren.lib.utils.image.AppLoadImage;
import com.evroren.lib.utils.locale.AppLocaleUtil;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class ChatEmptyViewControl {

    /**
     * Root of the placeholder; its visibility alone switches the whole empty state on or off.
     */
    private View rootView;
    private MatchUser matchUser;

    private AppCompatTextView chatEmptyTopTitle;
    private AppCompatTextView chatEmptyBottomSubTitle;
    private ProgressBar chatEmptyProgress;
    private AppCompatImageView chatEmptyImage;
    private View chatEmptyBottomContainer;

    public ChatEmptyViewControl(@Nullable View viewRootContainer, @Nullable MatchUser matchUser) {
        if(viewRootContainer != null && matchUser != null) {
            this.rootView = viewRootContainer;
            this.matchUser = matchUser;

            chatEmptyTopTitle = rootView.findViewById(R.id.chat_empty_top_title);
            chatEmptyBottomSubTitle = rootView.findViewById(R.id.chat_empty_bottom_sub_title);
            chatEmptyProgress = rootView.findViewById(R.id.chat_empty_progress);
            chatEmptyImage = rootView.findViewById(R.id.chat_empty_image);
            chatEmptyBottomContainer = rootView.findViewById(R.id.chat_empty_bottom_container);

            // The listener is tied to the application's current activity rather than to rootView,
            // so it reacts to that activity's keyboard.
            addKeyBoardListener();
        }
    }

    /**
     * A null or empty list shows the placeholder; any exception while loading the image or text
     * hides it again, so a half-filled placeholder is not left on screen. A non-empty list hides
     * it.
     */
    public void showForEmptyData(List messageList) {
        if(messageList == null || messageList.isEmpty()) {
            if(rootView != null) rootView.setVisibility(View.VISIBLE);
            try {
                loadUserImage(this.matchUser, chatEmptyImage);
                loadMatchInfo(this.matchUser, chatEmptyTopTitle, chatEmptyBottomSubTitle, chatEmptyProgress);
            } catch (Exception ex) {
                if(rootView != null) rootView.setVisibility(View.GONE);
            }
        } else {
            if(rootView != null) rootView.setVisibility(View.GONE);
        }
    }

    private void loadUserImage(@Nullable MatchUser matchUser, @Nullable AppCompatImageView imageView) throws Exception {
        // Passes the profile picture URL and gender to the shared image loader; nothing is loaded
        // when the user or the view is null.
        if(matchUser != null && imageView != null) AppLoadImage.getInstance().loadImageWithGender(matchUser.getUserProfilePicUrl(), matchUser.getGender(), imageView, true);
    }

    private void loadMatchInfo(@Nullable MatchUser matchUser, @Nullable AppCompatTextView topTitle, @Nullable AppCompatTextView bottomSubTitle, @Nullable ProgressBar progressBar) throws Exception {
        // All four views are needed, otherwise nothing is filled and no visibility is changed
        // here.
        if(matchUser == null || topTitle == null || bottomSubTitle == null || progressBar == null) return;

        String topTitleText = VelrotorApplication.getGeneralContext().getString(R.string.chat_empty_top_title);
        // The title resource is a format string with two slots, the display name and the pretty
        // time of matchedOn, and the result is parsed as HTML.
        topTitle.setText(AppUtils.fromHtml(String.format(topTitleText, matchUser.getUserDisplayName(), AppPrettyTime.getInstance().getPrettyTime(matchUser.getMatchedOn()))));

        String bottomInfoText = VelrotorApplication.getGeneralContext().getString(R.string.chat_empty_bottom_info);
        bottomSubTitle.setText(AppUtils.fromHtml(
                String.format(bottomInfoText, matchUser.getTimeToExpire(), AppLocaleUtil.getLocalizedMatchedAgo(matchUser.getTimeToExpireUnit()))));

        // The bar shows the inverse of the percentage to expire: 30 gives 70, 100 gives 1 rather
        // than 0, and 0 skips setProgress so the bar keeps its current value.
        int currentProgress = 0;

        if(Math.abs(matchUser.getPercentageToExpire()) != 0) {
            currentProgress = matchUser.getPercentageToExpire() != 100 ? 100 - matchUser.getPercentageToExpire() : 1;
            progressBar.setProgress(currentProgress);
        }

        // An empty time to expire hides the title, the bottom container and the bar; otherwise all
        // three are shown.
        if(TextUtils.isEmpty(matchUser.getTimeToExpire()) || TextUtils.isEmpty(matchUser.getTimeToExpire())) {
            topTitle.setVisibility(View.GONE);
            chatEmptyBottomContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            topTitle.setVisibility(View.VISIBLE);
            chatEmptyBottomContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On each keyboard change the expiry-based visibility is applied first; then an open keyboard
     * hides the title and bottom container while the bar keeps its expiry state, and a closed
     * keyboard shows them again even when time to expire is empty.
     */
    private void addKeyBoardListener() {
        KeyboardVisibilityEvent.registerEventListener(VelrotorApplication.getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpened) {
                if(TextUtils.isEmpty(matchUser.getTimeToExpire()) || TextUtils.isEmpty(matchUser.getTimeToExpire())) {
                    chatEmptyTopTitle.setVisibility(View.GONE);
                    chatEmptyBottomContainer.setVisibility(View.GONE);
                    chatEmptyProgress.setVisibility(View.GONE);
                } else {
                    chatEmptyTopTitle.setVisibility(View.VISIBLE);
                    chatEmptyBottomContainer.setVisibility(View.VISIBLE);
                    chatEmptyProgress.setVisibility(View.VISIBLE);
                }
                if(isOpened) {
                    if(chatEmptyTopTitle != null) chatEmptyTopTitle.setVisibility(View.GONE);
                    if(chatEmptyBottomContainer != null) chatEmptyBottomContainer.setVisibility(View.GONE);
                } else {
                    if(chatEmptyTopTitle != null) chatEmptyTopTitle.setVisibility(View.VISIBLE);
                    if(chatEmptyBottomContainer != null) chatEmptyBottomContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
