/*
 * Holds the typing indicator. setTypingVisible switches liTyping between VISIBLE and GONE, so when
 * hidden it takes no space in the row.
 */
package com.zalvabex.chatstranger.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvabex.chatstranger.R;

public class ViewHolderTyping extends RecyclerView.ViewHolder {

    @BindView(R.id.liTyping)
    LinearLayout liTyping;

    public ViewHolderTyping(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
    public void setTypingVisible(boolean visible){
        liTyping.setVisibility(visible?View.VISIBLE:View.GONE);
    }

}
