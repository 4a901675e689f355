/*
 * Fills ViewHolderLeftFile's view fields by finding each id under source with
 * Utils.findRequiredViewAsType, which fails when a view is absent or of the wrong type. unbind
 * nulls those fields so the holder stops holding views. unbind can succeed once; a second call
 * throws IllegalStateException because target has been cleared.
 */
package com.zalvabex.chatstranger.ui.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.view.CircleImageView;
import com.zalvabex.chatstranger.view.CustomTextView;

import me.himanshusoni.chatmessageview.ChatMessageView;

public class ViewHolderLeftFile_ViewBinding implements Unbinder {
  private ViewHolderLeftFile target;

  public ViewHolderLeftFile_ViewBinding(ViewHolderLeftFile target, View source) {
    this.target = target;

    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", CustomTextView.class);
    target.chatMessageView = Utils.findRequiredViewAsType(source, R.id.chatMessageView, "field 'chatMessageView'", ChatMessageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.ivSeen = Utils.findRequiredViewAsType(source, R.id.ivSeen, "field 'ivSeen'", CircleImageView.class);
    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.ivPlay, "field 'ivPlay'", ImageView.class);
    target.framePhoto = Utils.findRequiredViewAsType(source, R.id.framePhoto, "field 'framePhoto'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ViewHolderLeftFile target = this.target;
    // Clearing target before nulling fields is what makes a repeated unbind detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTime = null;
    target.chatMessageView = null;
    target.imageView = null;
    target.ivSeen = null;
    target.ivPlay = null;
    target.framePhoto = null;
  }
}
