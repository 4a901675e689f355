/*
 * Holds a text-only bubble. The constructor binds chatMessageView and tvMsg and passes the arrow
 * size to chatMessageView.a, discarding any exception. setMessage puts the text into tvMsg.
 */
package com.zalvabex.chatstranger.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.view.CustomTextView;

import me.himanshusoni.chatmessageview.ChatMessageView;

public class ViewHolderSayHello extends RecyclerView.ViewHolder {
    @BindView(R.id.chatMessageView)
    ChatMessageView chatMessageView;
    @BindView(R.id.tvMsg)
    CustomTextView tvMsg;

    public ViewHolderSayHello(View itemView, int widthArrow,int heightArrow) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        try {
            chatMessageView.a(widthArrow, heightArrow);
        }catch (Exception e){
        }
    }
    public void setMessage(String msg){
        tvMsg.setText(msg);
    }
}
