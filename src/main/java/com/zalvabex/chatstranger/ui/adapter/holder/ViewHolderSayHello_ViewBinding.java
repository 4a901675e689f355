/*
 * Fills ViewHolderSayHello's chatMessageView and tvMsg by finding their ids under source, and
 * fails if either is missing or has the wrong type. unbind nulls both fields; a second call throws
 * IllegalStateException because target was already cleared.
 */
package com.zalvabex.chatstranger.ui.adapter.holder;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.view.CustomTextView;

import me.himanshusoni.chatmessageview.ChatMessageView;

public class ViewHolderSayHello_ViewBinding implements Unbinder {
  private ViewHolderSayHello target;

  public ViewHolderSayHello_ViewBinding(ViewHolderSayHello target, View source) {
    this.target = target;

    target.chatMessageView = Utils.findRequiredViewAsType(source, R.id.chatMessageView, "field 'chatMessageView'", ChatMessageView.class);
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tvMsg, "field 'tvMsg'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderSayHello target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatMessageView = null;
    target.tvMsg = null;
  }
}
