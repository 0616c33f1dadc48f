/*
 * Full-screen activity that shows a still photo whose path comes in its launch intent. openScreen
 * starts it only for a non-null caller and when AppConnection reports a connection, passing the
 * path as the EXTRA_IMAGE_PATH string extra. onCreate binds the views, reads the extra, wires the
 * back button and hands the path and bound view to the general image loader.
 */
package com.evroren.lib.ui.chat.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

public class ChatPreviewPhotoScreen extends BaseActivity {

    /**
     * When offline or given a null activity this silently does nothing; a null path is still
     * passed through.
     */
    public static void openScreen(@Nullable Activity activity, @Nullable String imagePath) {
        if(activity != null && AppConnection.hasConnection(false)) {
            Intent intent = new Intent(activity, ChatPreviewPhotoScreen.class);
            intent.putExtra("EXTRA_IMAGE_PATH", imagePath);
            activity.startActivity(intent);
        }
    }

    private String imagePath;

    @BindView(R.id.image)
    AppCompatImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_preview_photo_screen);
        ButterKnife.bind(this);

        // The path must be read before addLoadImage uses it, and binding above must come first
        // because the loader writes into imageView.
        getBundleExtra();
        addInitToolbar();
        addLoadImage();
    }

    private void getBundleExtra() {
        // Without extras imagePath stays null and the loader receives null.
        Bundle bundle = this.getIntent().getExtras();

        if(bundle != null) {
            imagePath = bundle.getString("EXTRA_IMAGE_PATH");
        }
    }

    private void addInitToolbar() {
        // The toolbar back button behaves like the system back key.
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addLoadImage() {
        AppLoadImage.getInstance().loader(imagePath, imageView, false);
    }
}
