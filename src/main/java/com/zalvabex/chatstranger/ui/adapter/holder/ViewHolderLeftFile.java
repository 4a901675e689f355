/*
 * Shows a received chat message that is either a voice record or an image, all driven by the JSON
 * string given to bind. bind picks a branch from "record", then from "error" and "sending". It
 * sets the visibility and colour of the time label, play icon and photo frame, and gives the
 * message bubble its click behaviour. toastOnClick swaps that click behaviour for a plain toast.
 * For a finished image, the Glide load is delayed with framePhoto.post so the frame has a size.
 * The request listener replaces the toast click with one that opens PhotoActivity once the bitmap
 * arrives.
 */
package com.zalvabex.chatstranger.ui.adapter.holder;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.ui.PhotoActivity;
import com.zalvabex.chatstranger.view.CircleImageView;
import com.zalvabex.chatstranger.view.CustomTextView;

import me.himanshusoni.chatmessageview.ChatMessageView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.PlaybackDialogFragment;

public class ViewHolderLeftFile extends RecyclerView.ViewHolder {
    /**
     * Holds the record duration from "time", or a status text for images and errors; hidden once
     * an image has loaded.
     */
    @BindView(R.id.tvTime)
    CustomTextView tvTime;
    @BindView(R.id.chatMessageView)
    ChatMessageView chatMessageView;
    /**
     * Glide loads into this view; it stays hidden for records and only becomes visible in
     * onResourceReady.
     */
    @BindView(R.id.imageView)
    ImageView imageView;
    /**
     * Its measured width, minus padding, sets the square size the image is loaded at.
     */
    @BindView(R.id.framePhoto)
    FrameLayout framePhoto;
    @BindView(R.id.ivSeen)
    CircleImageView ivSeen;
    /**
     * Play icon for records: tinted black when the file can be played, and color_loading while it
     * is still sending.
     */
    @BindView(R.id.ivPlay)
    ImageView ivPlay;
    public ViewHolderLeftFile(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Binds a received voice record or image described by the given JSON.
     * @param json message data with "record", "sending", "url", "time" and optional "error"
     */
    public void bind(final String json, final int seenVisibility){
        // seenVisibility goes straight to setVisibility, so callers pass View.VISIBLE, INVISIBLE
        // or GONE. It is applied before parsing, so it holds even when the JSON is bad.
        ivSeen.setVisibility(seenVisibility);
        try {
            // If the JSON is malformed or lacks "record", a JSONException jumps to the outer
            // catch, and the remaining views keep their state from the previous bind.
            final JSONObject data = new JSONObject(json);
            boolean isRecord = data.getBoolean("record");
            if(isRecord){
                framePhoto.setVisibility(View.GONE);
                ivPlay.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                tvTime.setVisibility(View.VISIBLE);
                // The duration is set first and is replaced by "Error" just below if an error is
                // present.
                tvTime.setText(data.getString("time"));

                // Only the presence of "error" is tested, so any value, even false, takes the
                // error branch.
                if(data.has("error")){
                    tvTime.setText("Error");
                    toastOnClick(chatMessageView.getContext().getString(R.string.file_is_error));
                }
                else if(data.getBoolean("sending")==false){
                    ivPlay.setColorFilter(ContextCompat.getColor(ivPlay.getContext(), android.R.color.black));
                    tvTime.setTextColor(ContextCompat.getColor(tvTime.getContext(),android.R.color.black));
                    // The listener keeps data and reads "url" and "time" only when tapped. It
                    // casts the bubble's context to BaseActivity to get a fragment manager.
                    chatMessageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // If "url" or "time" is missing, the exception is swallowed and
                                // the tap does nothing.
                                new PlaybackDialogFragment().newInstance(data.getString("url"),data.getString("time"))
                                        .show(((BaseActivity)chatMessageView.getContext()).getSupportFragmentManager(),
                                                "dialog_playback");
                            }catch (JSONException ignored){}
                        }
                    });
                }else {
                    // While sending, both icon and text use color_loading, and a tap only shows
                    // the loading string.
                    ivPlay.setColorFilter(ContextCompat.getColor(ivPlay.getContext(), R.color.color_loading));
                    tvTime.setTextColor(ContextCompat.getColor(tvTime.getContext(),R.color.color_loading));
                    toastOnClick(chatMessageView.getContext().getString(R.string.loading));
                }
            }else{
                // The image branch keeps the frame hidden until a download can start, and clears
                // any play icon left from a recycled record.
                framePhoto.setVisibility(View.GONE);
                tvTime.setTextColor(ContextCompat.getColor(tvTime.getContext(),android.R.color.black));
                ivPlay.setVisibility(View.GONE);
                tvTime.setVisibility(View.VISIBLE);
                if(data.has("error")){
                    tvTime.setText(tvTime.getContext().getString(R.string.file_is_error));
                    toastOnClick(tvTime.getContext().getString(R.string.file_is_error));

                }else{
                    // The loading text and its toast stay until onResourceReady hides the label,
                    // or onException replaces the text.
                    tvTime.setText(tvTime.getContext().getString(R.string.loading_image));
                    toastOnClick(tvTime.getContext().getString(R.string.loading_image));
                    if(data.getBoolean("sending")==false){
                        framePhoto.setVisibility(View.VISIBLE);
                        // post runs after layout, so framePhoto.getWidth() returns the real width
                        // rather than 0 for a frame that was just made visible.
                        framePhoto.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The target is square, with width minus twice the left
                                    // padding on both sides, so a width of 600 and padding of 12
                                    // gives 576x576. Each bitmap is cropped to a circle and then
                                    // rounded with radius_item_chat.
                                    Glide.with(imageView.getContext())
                                            .load(data.getString("url"))
                                            .bitmapTransform(new Transformation[]{
                                                    new CropCircleTransformation(Glide.get(imageView.getContext()).getBitmapPool()),
                                                    new RoundedCornersTransformation(Glide.get(imageView.getContext()).getBitmapPool(), imageView.getContext().getResources().getDimensionPixelSize(R.dimen.radius_item_chat), 0)
                                            })
                                            .override(framePhoto.getWidth()-framePhoto.getPaddingLeft()*2,
                                                    framePhoto.getWidth()-framePhoto.getPaddingLeft()*2)
                                            .listener(new RequestListener<String, GlideDrawable>() {
                                                @Override
                                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                    // On failure the image is hidden, the label shows
                                                    // the error string and a tap toasts it. Returning
                                                    // false lets Glide run its default failure handling.
                                                    imageView.setVisibility(View.GONE);
                                                    tvTime.setText(tvTime.getContext().getString(R.string.file_is_error));
                                                    toastOnClick(tvTime.getContext().getString(R.string.file_is_error));

                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(GlideDrawable resource, String model,
                                                                               Target<GlideDrawable> target,
                                                                               boolean isFromMemoryCache, boolean isFirstResource) {
                                                    // On success the image replaces the status label,
                                                    // and the bubble's click now opens PhotoActivity
                                                    // with the same "url" extra.
                                                    imageView.setVisibility(View.VISIBLE);
                                                    tvTime.setVisibility(View.GONE);
                                                    chatMessageView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                Intent intent = new Intent(chatMessageView.getContext(), PhotoActivity.class);
                                                                intent.putExtra("url", data.getString("url"));
                                                                chatMessageView.getContext().startActivity(intent);
                                                            } catch (JSONException e) {
                                                                Toast.makeText(chatMessageView.getContext(), "Some error!", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });
                                                    // Returning false lets Glide still put the resource
                                                    // into imageView.
                                                    return false;
                                                }
                                            }).into(imageView);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });

                    }
                }
            }
        } catch (JSONException e) {
        }

    }
    /**
     * A view keeps one click listener, so this replaces whatever bind or a previous bind set;
     * message is captured for later taps.
     */
    private void toastOnClick(final String message){
        chatMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(chatMessageView.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
