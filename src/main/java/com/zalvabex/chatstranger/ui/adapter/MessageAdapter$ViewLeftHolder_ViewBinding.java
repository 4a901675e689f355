/*
 * Binds the row views of a left-side message holder and clears them again. The constructor looks
 * up each required child of the inflated row by id and assigns it to the matching holder field.
 * unbind() later nulls those fields, and it can succeed only once per binding.
 */
package com.zalvabex.chatstranger.ui.adapter;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.view.CircleImageView;
import com.zalvabex.chatstranger.view.CustomTextView;
import com.zalvabex.chatstranger.view.elayout.MyLayout;

import me.himanshusoni.chatmessageview.ChatMessageView;

public class MessageAdapter$ViewLeftHolder_ViewBinding implements Unbinder {
  private MessageAdapter.ViewLeftHolder target;

  public MessageAdapter$ViewLeftHolder_ViewBinding(MessageAdapter.ViewLeftHolder target, View source) {
    this.target = target;

    // The quoted field name goes into the error text when a required view is missing or has
    // another type.
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tvMsg, "field 'tvMsg'", CustomTextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", CustomTextView.class);
    target.chatMessageView = Utils.findRequiredViewAsType(source, R.id.chatMessageView, "field 'chatMessageView'", ChatMessageView.class);
    target.myLayout = Utils.findRequiredViewAsType(source, R.id.myLayout, "field 'myLayout'", MyLayout.class);
    target.ivSeen = Utils.findRequiredViewAsType(source, R.id.ivSeen, "field 'ivSeen'", CircleImageView.class);
  }

  @Override
  public void unbind() {
    MessageAdapter.ViewLeftHolder target = this.target;
    // A second unbind() finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMsg = null;
    target.tvTime = null;
    target.chatMessageView = null;
    target.myLayout = null;
    target.ivSeen = null;
  }
}
