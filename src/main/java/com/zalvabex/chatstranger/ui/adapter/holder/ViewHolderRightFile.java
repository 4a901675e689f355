package com.zalvabex.chatstranger.ui.adapter.holder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.ui.PhotoActivity;
import com.zalvabex.chatstranger.view.CircleImageView;
import com.zalvabex.chatstranger.view.CustomTextView;

import me.himanshusoni.chatmessageview.ChatMessageView;

import unnamed.BaseActivity;
import unnamed.PlaybackDialogFragment;

public class ViewHolderRightFile extends RecyclerView.ViewHolder {
    @BindView(R.id.tvTime)
    CustomTextView tvTime;
    @BindView(R.id.chatMessageView)
    ChatMessageView chatMessageView;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.framePhoto)
    FrameLayout framePhoto;
    @BindView(R.id.ivSeen)
    CircleImageView ivSeen;
    @BindView(R.id.layout_record)
    RelativeLayout layoutRecord;
    @BindView(R.id.ivPlay)
    ImageView ivPlay;
    @BindView(R.id.ivTick)
    ImageView ivTick;

    /**
     * The arrow size is forwarded to chatMessageView.a; any exception is discarded so the holder
     * is still built.
     */
    public ViewHolderRightFile(View itemView, int widthArrow,int heightArrow) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        try {
            chatMessageView.a(widthArrow, heightArrow);
        }catch (Exception e){
        }
    }
    /**
     * seen is a View visibility constant for ivSeen. sent true shows ic_tick_sent and false
     * shows ic_tick_sending.
     */
    public void bind(final String path, final String time, final int seen,final boolean sent){
        ivSeen.setVisibility(seen);
        ivTick.setImageResource(sent?R.drawable.ic_tick_sent:R.drawable.ic_tick_sending);
        // The suffix test is case-sensitive and has no dot, so "clip.MP4" goes to the image branch
        // while any path ending in "mp4" counts as a record.
        if(path.endsWith("mp4")){
            layoutRecord.setVisibility(View.VISIBLE);
            framePhoto.setVisibility(View.GONE);
            tvTime.setText(time);
            // The tap plays the local path with the given time, using the context cast to
            // BaseActivity for its fragment manager.
            chatMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PlaybackDialogFragment().newInstance(path,time)
                            .show(((BaseActivity)chatMessageView.getContext()).getSupportFragmentManager(),
                                    "dialog_playback");
                }
            });
        }else{
            layoutRecord.setVisibility(View.GONE);
            framePhoto.setVisibility(View.VISIBLE);
            // Deferred until after layout so framePhoto.getWidth() is measured; it uses the same
            // square size and transforms as received images.
            framePhoto.post(new Runnable() {
                @Override
                public void run() {
                    // No request listener is attached, so the click below is set right after the
                    // load starts, whether or not the file decodes.
                    Glide.with(imageView.getContext())
                            .load("file://" + path)
                            .bitmapTransform(new Transformation[]{
                                    new CropCircleTransformation(Glide.get(imageView.getContext()).getBitmapPool()),
                                    new RoundedCornersTransformation(Glide.get(imageView.getContext()).getBitmapPool(), imageView.getContext().getResources().getDimensionPixelSize(R.dimen.radius_item_chat), 0)
                            })
                            .override(framePhoto.getWidth()-framePhoto.getPaddingLeft()*2,
                                    framePhoto.getWidth()-framePhoto.getPaddingLeft()*2)
                            .into(imageView);
                    // Until this runnable runs, a recycled holder keeps the click listener from
                    // its previous message.
                    chatMessageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(chatMessageView.getContext(), PhotoActivity.class);
                            intent.putExtra("url","file://"+path);
                            chatMessageView.getContext().startActivity(intent);
                        }
                    });
                }
            });
        }
    }
}
