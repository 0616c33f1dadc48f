/*
 * Entry screen for signing in. It loops a bundled intro video behind the content, shows terms text
 * with tappable links, toggles a Facebook info panel and starts Facebook or phone sign-in. Each
 * sign-in path lives in its own center object created in initItems, and onActivityResult passes
 * every result to both centers. The video pauses in onPause and restarts in onResume, and back
 * simply finishes the activity.
 */
package com.evroren.lib.ui.login;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.ui.login.center.LoginFacebookCenter;
import com.evroren.lib.ui.login.center.LoginPhoneCenter;
import com.evroren.lib.ui.views.CenterCropVideoView;
import com.evroren.lib.ui.views.JTextView;
import com.velrotor.ui.R;

public class IntroActivity extends BaseActivity {

    private CenterCropVideoView introVideo;
    private LoginPhoneCenter loginPhoneCenter;
    private LoginFacebookCenter loginFacebookCenter;

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_tutorial);

        initItems();
        addFbInfoAction();
        addIntroVideo();
        addOnFbLoginAction();
        addOnPhoneLoginAction();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if (introVideo != null) {
    		// Pausing here and starting in onResume ties playback to the screen being in the
    		// foreground. onResume also runs after onCreate, so start is called again on first
    		// launch.
    		introVideo.pause();
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (introVideo != null) {
    		introVideo.start();
    	}
    }

    private void initItems() {

        JTextView termsConditions = (JTextView) findViewById(R.id.intro_terms_and_conditions);
        // The AgreeToTerms string is formatted into terms_and_conditions_text and the result is
        // parsed as HTML. LinkMovementMethod then makes its links respond to taps.
        termsConditions.setText(Html.fromHtml(getString(R.string.terms_and_conditions_text, getString(R.string.AgreeToTerms))));
        termsConditions.setMovementMethod(LinkMovementMethod.getInstance());

        // Both centers must exist before the click listeners or onActivityResult can use them,
        // which is why initItems runs first in onCreate.
        loginPhoneCenter = new LoginPhoneCenter();
        loginFacebookCenter = new LoginFacebookCenter(this);
    }

    private void addFbInfoAction() {
        ImageView fbButton = (ImageView) findViewById(R.id.button_facebook_info);
        final View containerFbInfo = findViewById(R.id.layout_facebook_info);

        // Tapping the open panel itself closes it, while the info button toggles it open or shut.
        containerFbInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                containerFbInfo.setVisibility(View.GONE);
            }
        });

        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (containerFbInfo.getVisibility() == View.GONE) {
                    containerFbInfo.setVisibility(View.VISIBLE);
                } else {
                    containerFbInfo.setVisibility(View.GONE);
                }
            }
        });
    }

    private void addIntroVideo() {
        String introVideoPath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.para_intro_vid2;
        introVideo = (CenterCropVideoView)findViewById(R.id.intro_video);
        if (introVideoPath != null && introVideoPath.length() != 0) {
            Uri videoUri = Uri.parse(introVideoPath);
            introVideo.setVideoURI(videoUri);            
            introVideo.start();
            //set to repeat
            introVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
      	        public void onCompletion(MediaPlayer mediaPlayer) {
      	        	introVideo.start();
      	        }
            });
        }
    }

    private void addOnFbLoginAction() {
        Button fbButton = (Button) findViewById(R.id.facebook_signup_signin_button);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginFacebookCenter.onSigInAction();
            }
        });
    }

    private void addOnPhoneLoginAction() {
        Button phoneButton = (Button) findViewById(R.id.phone_sign_in_button);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginPhoneCenter.onSigInAction(IntroActivity.this);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both centers, Facebook first, with no filtering here by request
        // code.
        loginFacebookCenter.onActivityResult(requestCode, resultCode, data);
        loginPhoneCenter.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity directly instead of using the default handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the VM for a garbage collection as the screen closes.
        System.gc();
    }

}
