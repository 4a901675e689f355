/*
 * Binds MainActivity's view fields and event handlers to a layout, and undoes the binding later.
 * The constructor finds each required view in source, casts it to the field's type and stores it
 * on the target. Views with handlers also get a debouncing click listener or a text watcher that
 * forwards to target.onClick or target.etMsgChange, and each such view is kept in a private field.
 * unbind nulls the target's fields, detaches those same listeners, and may run only once per
 * binding.
 */
package com.zalvabex.chatstranger.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.view.CustomEditText;
import com.zalvabex.chatstranger.view.CustomTextView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here marks the binding as already released.
   */
  private MainActivity target;

  /**
   * Each viewX field keeps a view that received a listener, so unbind can detach it even after the
   * target's fields are nulled.
   */
  private View viewLinearNewMessage;

  private View viewBtnStartChat;

  private View viewIvSend;

  private View viewIvPhoto;

  private View viewEtMsg;

  /**
   * Kept because removeTextChangedListener needs the same watcher object that was added.
   */
  private TextWatcher viewEtMsgTextWatcher;

  private View viewTvTerms;

  private View viewBtnChatAgain;

  private View viewBtnReport;

  private View viewBtnChangeTheme;

  /**
   * source must already contain the layout: findRequiredView throws when an id is missing, and
   * castView throws on a wrong type. The quoted descriptions appear only in those error messages.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.linearNewMessage, "field 'linearNewMessage' and method 'onClick'");
    target.linearNewMessage = Utils.castView(view, R.id.linearNewMessage, "field 'linearNewMessage'", LinearLayout.class);
    viewLinearNewMessage = view;
    // DebouncingOnClickListener ignores clicks that follow another one too quickly, so a double
    // tap calls onClick once. Every listener passes the clicked view, so onClick tells them apart
    // by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // statusBar is stored as a plain View, so it needs no cast.
    target.statusBar = Utils.findRequiredView(source, R.id.statusBar, "field 'statusBar'");
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnStartChat, "field 'btnStartChat' and method 'onClick'");
    target.btnStartChat = Utils.castView(view, R.id.btnStartChat, "field 'btnStartChat'", TextView.class);
    viewBtnStartChat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.ivSend, "field 'ivSend' and method 'onClick'");
    target.ivSend = Utils.castView(view, R.id.ivSend, "field 'ivSend'", ImageView.class);
    viewIvSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto' and method 'onClick'");
    target.ivPhoto = Utils.castView(view, R.id.ivPhoto, "field 'ivPhoto'", ImageView.class);
    viewIvPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Text changes in etMsg are forwarded to etMsgChange with start, before and count; the other
    // two watcher callbacks do nothing.
    view = Utils.findRequiredView(source, R.id.etMsg, "field 'etMsg' and method 'etMsgChange'");
    target.etMsg = Utils.castView(view, R.id.etMsg, "field 'etMsg'", CustomEditText.class);
    viewEtMsg = view;
    viewEtMsgTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.etMsgChange(text, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEtMsgTextWatcher);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The view with id textview_terms is stored in the field tvTerms.
    view = Utils.findRequiredView(source, R.id.textview_terms, "field 'tvTerms' and method 'onClick'");
    target.tvTerms = Utils.castView(view, R.id.textview_terms, "field 'tvTerms'", TextView.class);
    viewTvTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.bottom_layout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottom_layout'", RelativeLayout.class);
    // The field tvHintMsg is bound to the tvMsg id.
    target.tvHintMsg = Utils.findRequiredViewAsType(source, R.id.tvMsg, "field 'tvHintMsg'", TextView.class);
    target.layoutDisconnect = Utils.findRequiredViewAsType(source, R.id.layout_disconnect, "field 'layoutDisconnect'", RelativeLayout.class);
    target.layoutSearchStranger = Utils.findRequiredViewAsType(source, R.id.layout_search_stranger, "field 'layoutSearchStranger'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnChatAgain, "field 'btnChatAgain' and method 'onClick'");
    target.btnChatAgain = Utils.castView(view, R.id.btnChatAgain, "field 'btnChatAgain'", CustomTextView.class);
    viewBtnChatAgain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReport, "field 'btnReport' and method 'onClick'");
    target.btnReport = Utils.castView(view, R.id.btnReport, "field 'btnReport'", CustomTextView.class);
    viewBtnReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // btnChangeTheme has no field on the activity; only its click listener is bound.
    view = Utils.findRequiredView(source, R.id.btnChangeTheme, "method 'onClick'");
    viewBtnChangeTheme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    Context context = source.getContext();
    // The color is resolved once here, from the layout's context.
    target.colorOpenPlus = ContextCompat.getColor(context, R.color.open_plus_buttom);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // colorOpenPlus is an int and is left as it is.
    target.linearNewMessage = null;
    target.statusBar = null;
    target.root = null;
    target.mainLayout = null;
    target.rootLayout = null;
    target.btnStartChat = null;
    target.toolbar = null;
    target.ivSend = null;
    target.ivPhoto = null;
    target.etMsg = null;
    target.recyclerView = null;
    target.tvTerms = null;
    target.bottom_layout = null;
    target.tvHintMsg = null;
    target.layoutDisconnect = null;
    target.layoutSearchStranger = null;
    target.btnChatAgain = null;
    target.btnReport = null;

    // Each listener is detached before its saved view is dropped, so after unbinding no click
    // reaches the activity's onClick.
    viewLinearNewMessage.setOnClickListener(null);
    viewLinearNewMessage = null;
    viewBtnStartChat.setOnClickListener(null);
    viewBtnStartChat = null;
    viewIvSend.setOnClickListener(null);
    viewIvSend = null;
    viewIvPhoto.setOnClickListener(null);
    viewIvPhoto = null;
    ((TextView) viewEtMsg).removeTextChangedListener(viewEtMsgTextWatcher);
    viewEtMsgTextWatcher = null;
    viewEtMsg = null;
    viewTvTerms.setOnClickListener(null);
    viewTvTerms = null;
    viewBtnChatAgain.setOnClickListener(null);
    viewBtnChatAgain = null;
    viewBtnReport.setOnClickListener(null);
    viewBtnReport = null;
    viewBtnChangeTheme.setOnClickListener(null);
    viewBtnChangeTheme = null;
  }
}
