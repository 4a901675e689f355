/*
 * Binds the row views of a right-side message holder and clears them again. The constructor
 * assigns each required child of the row, including the tick icon that only this side has, to the
 * matching holder field. unbind() releases the holder and nulls every field, and it may be called
 * only once.
 */
package com.zalvabex.chatstranger.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.view.CircleImageView;
import com.zalvabex.chatstranger.view.CustomTextView;
import com.zalvabex.chatstranger.view.elayout.MyLayout;

import me.himanshusoni.chatmessageview.ChatMessageView;

public class MessageAdapter$ViewRightHolder_ViewBinding implements Unbinder {
  private MessageAdapter.ViewRightHolder target;

  public MessageAdapter$ViewRightHolder_ViewBinding(MessageAdapter.ViewRightHolder target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name in its message if the id is absent from the row
    // or holds a view of a different class.
    target.chatMessageView = Utils.findRequiredViewAsType(source, R.id.chatMessageView, "field 'chatMessageView'", ChatMessageView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", CustomTextView.class);
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tvMsg, "field 'tvMsg'", CustomTextView.class);
    target.myLayout = Utils.findRequiredViewAsType(source, R.id.myLayout, "field 'myLayout'", MyLayout.class);
    target.ivSeen = Utils.findRequiredViewAsType(source, R.id.ivSeen, "field 'ivSeen'", CircleImageView.class);
    target.ivTick = Utils.findRequiredViewAsType(source, R.id.ivTick, "field 'ivTick'", ImageView.class);
  }

  @Override
  public void unbind() {
    MessageAdapter.ViewRightHolder target = this.target;
    // Clearing this.target before nulling the fields makes any repeated call fail here instead of
    // touching a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatMessageView = null;
    target.tvTime = null;
    target.tvMsg = null;
    target.myLayout = null;
    target.ivSeen = null;
    target.ivTick = null;
  }
}
