/*
 * Butter Knife binding for ChatScreen that looks up the recycler view, the empty view and the
 * toolbar menu and assigns them to the screen's fields. unbind clears those fields again, and each
 * binding can be unbound only once.
 */
package com.evroren.lib.ui.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrotor.ui.R;

public class ChatScreen_ViewBinding implements Unbinder {
	private ChatScreen target;

	@UiThread
	public ChatScreen_ViewBinding(ChatScreen target) {
		// Uses the window's decor view as the root, so any view in the activity's layout can be
		// found.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ChatScreen_ViewBinding(ChatScreen target, View source) {
		this.target = target;

		// Each required lookup throws if the id is absent under source, and its message names the
		// field.
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
		target.chatEmptyView = Utils.findRequiredView(source, R.id.chat_empty_view, "field 'chatEmptyView'");
		target.chatToolbarMenu = Utils.findRequiredView(source, R.id.chat_toolbar_menu, "field 'chatToolbarMenu'");
	}

	@Override
	@CallSuper
	public void unbind() {
		ChatScreen target = this.target;
		// A second unbind fails here because the first call already set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.recyclerView = null;
		target.chatEmptyView = null;
		target.chatToolbarMenu = null;
	}
}
