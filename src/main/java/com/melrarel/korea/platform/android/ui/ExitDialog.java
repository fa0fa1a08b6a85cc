/*
 * Shows an exit dialog with a promotional banner and three buttons. onCreate inflates the layout,
 * wires every clickable view to the single onClick handler and then calls loadExit, which reads
 * the ExitMode singleton. In image mode it downloads the banner asynchronously, and falls back to
 * the configured default bitmap when the URL is empty or the download fails. A rotating spinner
 * fills the banner slot until one of those paths replaces it. The exit button kills the app's own
 * process, while the close button and cancelling the inherited loading spinner only dismiss the
 * dialog.
 */
package com.melrarel.korea.platform.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanberix.joycell.sdk.util.RUtils;
import com.melrarel.korea.platform.android.MelrarelSDK;
import com.melrarel.korea.platform.android.http.FuncellImageResponseCallback;
import com.melrarel.korea.platform.android.http.HttpUtils;
import com.melrarel.korea.platform.android.mode.ExitMode;
import com.melrarel.korea.platform.android.util.Typefaces;

public class ExitDialog extends AbstractDialog implements android.view.View.OnClickListener{
	public final static String TAG = "ExitDialog";
	
	private ImageView bannerSpinner;
	private ImageView viewBanner;
	
	private ImageButton btnClose;
	private Button btnHomepage;
	private Button btnExit;
	
	/**
	 * Blocks re-entry into openBannerLink; it is cleared right after the link activity has been
	 * started.
	 */
	private boolean isClickedBanner = false;
	private boolean isClickedButton = false;
	
	public ExitDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setContentView must run before the findViewById lookups below, or they return null.
		setContentView(RUtils.layout(getContext(), "dialog_exit_promotion"));
		
		spinner.setMessage(getContext().getString(RUtils.string(getContext(),"melrarel_sdk_loading")));
		// Cancelling the inherited loading spinner dismisses this whole dialog too.
		spinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
		
		//ui load
		Animation anim  = AnimationUtils.loadAnimation(getContext(), RUtils.anim(getContext(),"rotate"));
		// This image keeps rotating until a banner bitmap is shown, either downloaded or the
		// default one.
		bannerSpinner = (ImageView)findViewById(RUtils.id(getContext(),"bannerSpinner"));
		bannerSpinner.startAnimation(anim);
		viewBanner = (ImageView)findViewById(RUtils.id(getContext(),"bannerView"));
    	
		btnClose = (ImageButton)findViewById(RUtils.id(getContext(),"buttonClose"));
		btnHomepage = (Button)findViewById(RUtils.id(getContext(),"buttonHomepage"));
		btnHomepage.setTypeface(Typefaces.getByRes(getContext(), "daum_semibold"));
		btnExit = (Button)findViewById(RUtils.id(getContext(),"buttonExit"));
		btnExit.setTypeface(Typefaces.getByRes(getContext(), "daum_semibold"));
		
		// All four views share this dialog as their listener, and onClick tells them apart by
		// reference.
		viewBanner.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnHomepage.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		
		// Runs last because the download callbacks write to viewBanner and bannerSpinner, which
		// must already be looked up.
		loadExit();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	public void onClick(View v) {
		if (v == viewBanner){
			openBannerLink();
		} else if (v == btnClose){
			dismiss();
		} else if (v == btnHomepage){
			// The homepage button only shows a tip toast and opens no page.
			Toast.makeText(getContext(), RUtils.string(getContext(),"melrarel_sdk_button_homepage_tips"), Toast.LENGTH_LONG).show();
			
		} else if (v == btnExit){
			// Ends the app's own process at once, without finishing any activity.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	private void openBannerLink(){
		Log.w(TAG, "openBannerLink");
		if (!isClickedBanner){
			isClickedBanner = true;
			// The link comes from the ExitMode singleton, and only a non-empty link starts an
			// ACTION_VIEW intent.
			String link_url = ExitMode.getInstance().getLink();
			if (!TextUtils.isEmpty(link_url)){
				Intent urlint = new Intent(Intent.ACTION_VIEW,Uri.parse(link_url));
		        getContext().startActivity(urlint);
		        isClickedBanner = false;
			}
		}
	}
	
	private void openCommunity(){
		Log.w(TAG, "openCommunity");
		Intent urlint = new Intent(Intent.ACTION_VIEW,Uri.parse("http://cafe.example/game"));
        getContext().startActivity(urlint);
	}
	
	private void loadExit(){
		// Only image mode with a non-empty URL downloads a banner, and image mode with an empty
		// URL shows the default. A null ExitMode or any other mode loads nothing, so the spinner
		// keeps running.
		ExitMode exitMode = ExitMode.getInstance().getExitMode();
		if(exitMode!=null){
        	if(NoticeWebViewDialog.ModeType.image.equalsName(exitMode.getMode())){
        		String imageUrl = exitMode.getContent();
        		if(!TextUtils.isEmpty(imageUrl)){
        			asyncDownloadImage(imageUrl);
        		}else{
        			showDefaultBanner();
        		}
        	}
        }
	}
		
	private void asyncDownloadImage(final String url){
    	// On success the downloaded bitmap replaces the spinner; on error the default banner is
    	// tried instead.
    	HttpUtils.getInstance(getContext()).getImage(String.valueOf(System.currentTimeMillis()), url, new FuncellImageResponseCallback(){
			@Override
			public void onResponse(Bitmap response) {
				viewBanner.setImageBitmap(response);
				viewBanner.setBackgroundColor(Color.TRANSPARENT);
				bannerSpinner.clearAnimation();
				bannerSpinner.setVisibility(View.GONE);
			}
			@Override
			public void onErrorResponse(String error) {
				showDefaultBanner();
			}
    	 });
	}
	
	private void showDefaultBanner(){
		// A resource id of 0 means no default banner is configured; in that case nothing is drawn
		// and the spinner stays.
		if(MelrarelSDK.Option.exitDialogBanner != 0){
    		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), MelrarelSDK.Option.exitDialogBanner);
    		viewBanner.setImageBitmap(bitmap);
			viewBanner.setBackgroundColor(Color.TRANSPARENT);
			bannerSpinner.clearAnimation();
			bannerSpinner.setVisibility(View.GONE);
    	}
	}
}
