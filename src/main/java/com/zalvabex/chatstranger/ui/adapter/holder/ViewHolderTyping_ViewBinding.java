/*
 * Fills ViewHolderTyping's single liTyping field by finding its id under source as a LinearLayout,
 * failing if it is absent. unbind nulls it, and a repeated unbind throws IllegalStateException.
 */
package com.zalvabex.chatstranger.ui.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zalvabex.chatstranger.R;

public class ViewHolderTyping_ViewBinding implements Unbinder {
  private ViewHolderTyping target;

  public ViewHolderTyping_ViewBinding(ViewHolderTyping target, View source) {
    this.target = target;

    target.liTyping = Utils.findRequiredViewAsType(source, R.id.liTyping, "field 'liTyping'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ViewHolderTyping target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liTyping = null;
  }
}
