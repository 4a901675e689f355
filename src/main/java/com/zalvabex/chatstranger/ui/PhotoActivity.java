/*
 * Full-screen viewer for a single image given by the url extra. onCreate makes the window secure,
 * sets up the toolbar, binds the views, wraps the image in PhotoViewAttacher for zooming and
 * starts a Glide bitmap load. The load callback hides the progress bar, shows the bitmap and
 * chooses crop or fit by comparing the image's aspect ratio with the screen's.
 */
package com.zalvabex.chatstranger.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.zalvabex.chatstranger.R;

import unnamed.BaseActivity;

public class PhotoActivity extends BaseActivity {
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private String url;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_image);
        // Binding must come after setContentView, so that the bound views exist.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        url = getIntent().getStringExtra("url");
        // The attacher wraps imageView before any bitmap arrives and is told to refresh once one
        // is set.
        final PhotoViewAttacher imageViewTarget = new PhotoViewAttacher(imageView);
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                progressBar.setVisibility(View.GONE);
                imageView.setImageBitmap(resource);
                // update() makes the attacher recompute its state for the newly set bitmap.
                imageViewTarget.update();
                int h = resource.getHeight();
                int w = resource.getWidth();
                // Both ratios are height over width. A 1000x3000 image gives 3.0 against a
                // 1080x1920 screen's 1.78, so it is cropped; a 1000x1500 image gives 1.5 and is
                // fitted.
                float imageRatio = (float) h / w;
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                float screenRatio = (float) metrics.heightPixels / width;
                // Tall images at least as elongated as the screen fill it; others fit inside
                if (h > w && (imageRatio >= screenRatio)) {
                    imageViewTarget.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    imageViewTarget.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; true is returned for every item, so none is passed on.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }
}
