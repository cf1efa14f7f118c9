/*
 * Hosts a page loaded from the app's assets in a WebView and gives its scripts a bridge for speech
 * playback, saving MP3s, store links and full-screen ads. onCreate reads ad settings from
 * MyUtil.getAd(), starts the enabled AdMob units and launches Splash with the same Ad object. It
 * then may show an intro message and finally sets up and loads the WebView. The back key opens an
 * exit dialog, which embeds the preloaded medium rectangle when the mid flag is "Y". The admobFull
 * field is shared between the ad load callbacks and the bridge, and a new ad is loaded after each
 * dismissal.
 */
package mp.speaken;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import mp.util.Ad;
import mp.util.IConstants;
import mp.util.IntroMsg;
import mp.util.MyUtil;
import mp.util.Sound;

public class SpeakEn_MAIN extends AppCompatActivity
{
	private WebView webView;
	private String AD_TYPE = "ADMOB";
	private String AD_TYPE_FULL = "ADMOB";
	/**
	 * Each flag is compared with equals("Y"). Any other value turns off the matching ad unit.
	 */
	private String ADMOB_BANNER_AD_FLAG = "Y";
	private String ADMOB_MID_AD_FLAG = "Y";
	private String ADMOB_FULL_AD_FLAG = "Y";
	/**
	 * Counts calls to showAdmobFull from the page. Every fifth call tries the interstitial, for
	 * example calls 5, 10 and 15.
	 */
	private int FULL_AD_CALL = 0;
	/**
	 * Null until a load succeeds, and null again after a failed show or a dismissal. viewAdmobFull
	 * does nothing while it is null.
	 */
	private InterstitialAd admobFull;
	/**
	 * This view becomes the body of the exit dialog. It is replaced by a newly loaded AdView after
	 * each dialog is shown, so every dialog gets its own view instance.
	 */
	private AdView admobMid;
	/**
	 * Set once in initAdmobExitMid and reused by every later initMidAdView call, so it must be set
	 * before that method runs.
	 */
	private AdRequest admobMidReq;
	private AdView admobBanner;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);
	    

	    MobileAds.initialize(this, new OnInitializationCompleteListener() {
	        @Override
	        public void onInitializationComplete(InitializationStatus initializationStatus) {
	        }
	    });
	    
	    // When the Ad is null the field defaults stay in place. All three ad units then load, and
	    // the intro message is skipped.
	    Ad ad = MyUtil.getAd();
	    if(ad != null) {
            AD_TYPE = ad.getAdType();
            AD_TYPE_FULL = ad.getAdTypeFull();
            ADMOB_BANNER_AD_FLAG = ad.getAdmobBannerAdFlag();
            ADMOB_MID_AD_FLAG = ad.getAdmobMidAdFlag();
            ADMOB_FULL_AD_FLAG = ad.getAdmobFullAdFlag();
	    }
	    if(ADMOB_BANNER_AD_FLAG.equals("Y")) {
	    	initAdmobBanner();
	    }
	    
	    if(ADMOB_MID_AD_FLAG.equals("Y")) {
	    	initAdmobExitMid();
	    }
		if(ADMOB_FULL_AD_FLAG.equals("Y")) {
			initAdmobFull();
		}
		
		// 스플래시 화면 (버전 확인, 권한 요청)
        Intent splash = new Intent(getApplicationContext(), Splash.class);
        // Splash reads this extra under the same key with getSerializableExtra. A null Ad there
        // gives a server version of 0, which skips the update prompt.
        splash.putExtra("Ad", ad);
        startActivity(splash);
        
	    webView = findViewById(R.id.webView);
	    
	    IntroMsg introMsg = new IntroMsg(getApplicationContext());
	    introMsg.initIntroViewYN();
	    // The intro dialog needs four things: a non-null Ad, its intro flag set to "Y",
	    // IntroMsg.viewYn set to "Y", and a non-empty message from MyUtil.getIntroMsg().
	    if(ad !=null && ad.getIntroFlag().equals("Y") && IntroMsg.viewYn.equals("Y")) {
	    	String msg = MyUtil.getIntroMsg();
	    	if(!"".equals(msg)) {
	    		introView(msg);
	    	}
	    }
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowUniversalAccessFromFileURLs(true);
		
		webView.setWebChromeClient(new WebChromeClient());
		// Page scripts reach AndroidBridge as the global "android" object. Only its
		// @JavascriptInterface methods can be called from script.
		webView.addJavascriptInterface(new AndroidBridge(), "android");
		// Page alerts and confirms are shown as native dialogs that cannot be cancelled. Returning
		// true tells the WebView the dialog is handled. The script then waits until the JsResult
		// is confirmed or cancelled, which the buttons below do.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult result)
			{
				ContextThemeWrapper wrapperTheme = MyUtil.getAlerTheme(SpeakEn_MAIN.this);
				
				new AlertDialog.Builder(wrapperTheme).setTitle(R.string.notice).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				}).setCancelable(false).create().show();
				
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result)
			{
				ContextThemeWrapper wrapperTheme = MyUtil.getAlerTheme(SpeakEn_MAIN.this);
				
				new AlertDialog.Builder(wrapperTheme).setTitle(R.string.notice).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						result.cancel();
					}
				}).setCancelable(false).create().show();
				
				return true;
			}
		});
		
		// The page URL points into the APK assets folder.
		webView.loadUrl("file:///android_asset/pages/speaken.html");
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is not consumed here. After the dialog is shown, control falls through the
		// volume switch and on to super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(ADMOB_MID_AD_FLAG.equals("Y")) {
				// The dialog wraps the current admobMid. A fresh view is then loaded into the
				// field for the next time back is pressed.
				makeQuitAdDialog().show();
				admobMid = initMidAdView();
			}else {
				ContextThemeWrapper wrapperTheme = MyUtil.getAlerTheme(this);
				new AlertDialog.Builder(wrapperTheme).setTitle("프로그램 종료")
				.setMessage("종료하시겠습니까?\n").setPositiveButton("예", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						MyUtil.EXIT_APP();
					}
				}).setNegativeButton("아니요", null).show();
			}
		}
		
		
		// Volume keys always change STREAM_MUSIC and show the system volume UI, whatever stream is
		// active. Returning true consumes the key.
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			default:
				break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * On key-up, the volume keys are consumed with ADJUST_SAME, which shows the volume UI without
	 * changing the level. Every other key returns false without calling super.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				return true;
		}
		
		return false;
	}
	
	
	/**
	 * The current admobMid becomes the dialog body. "예" exits through MyUtil.EXIT_APP and "아니요"
	 * only dismisses. A touch outside does not close the dialog, but it stays cancelable, so the
	 * back key can.
	 */
	public Dialog makeQuitAdDialog()
	{
		ContextThemeWrapper wrapperTheme = MyUtil.getAlerTheme(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapperTheme);
		
		builder.setTitle("프로그램 종료").setPositiveButton("예", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				MyUtil.EXIT_APP();
			}
		});
		
		builder.setNegativeButton("아니요", null);
		AlertDialog alert = builder.create();
		alert.setView(admobMid);
		alert.setCanceledOnTouchOutside(false);
		
		return alert;
	}
	
	
	/**
	 * setViewYn_Y is called before the dialog is shown. "닫기" only sets the static viewYn to "N".
	 * "오늘 그만 보기" calls setViewYn_N on a new IntroMsg. "리뷰/업데이트" starts the store intent from
	 * MyUtil.goMarket().
	 */
	public void introView(String msg)
	{
		IntroMsg introMsg = new IntroMsg(getApplicationContext());
		introMsg.setViewYn_Y();
		
		ContextThemeWrapper wrapperTheme = MyUtil.getAlerTheme(this);
		new AlertDialog.Builder(wrapperTheme).setMessage(msg)
		.setPositiveButton("닫기", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				IntroMsg.viewYn = "N";
			}
		}).setNeutralButton("오늘 그만 보기", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				IntroMsg introMsg = new IntroMsg(getApplicationContext());
				introMsg.setViewYn_N();
			}
		}).setNegativeButton("리뷰/업데이트", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				startActivity(MyUtil.goMarket());
			}
		}).setCancelable(false).create().show();
	}
	
	
	/**
	 * The WebView calls these methods from its own background thread, not the UI thread. That is
	 * why viewAdmobFull posts its work with runOnUiThread.
	 */
	public class AndroidBridge
	{
		@JavascriptInterface
		public void showAdmobFull()
		{
			// The counter goes up before the check, so the first show attempt comes on the fifth
			// call.
			FULL_AD_CALL++;
			if ((FULL_AD_CALL % 5 == 0) && ADMOB_FULL_AD_FLAG.equals("Y"))
			{
				viewAdmobFull();
			}
		}
		
		
		@JavascriptInterface
		public void showAdmobFull2()
		{
			// Unlike showAdmobFull, this skips the counter and shows the ad whenever the flag is
			// "Y" and an ad is loaded.
			if (ADMOB_FULL_AD_FLAG.equals("Y"))
			{
				viewAdmobFull();
			}
		}
		
		
		@JavascriptInterface
		public void shareFacebook()
		{
			startActivity(MyUtil.goFaceBookShare());
		}
		
		
		@JavascriptInterface
		public void appMarket()
		{
			startActivity(MyUtil.goMarket());
		}
		
		
		@JavascriptInterface
		public void devMarket()
		{
			startActivity(MyUtil.goDevMarket());
		}
		
		
		@JavascriptInterface
		public void speak(String text, String voice)
		{
			// Fetches speech for the text and voice, then plays it. speakRe calls only play, so it
			// replays without fetching again.
			TTS_NAVER.getTTS(text, voice, getApplicationContext());
			TTS_NAVER.play(getApplicationContext());
		}
		
		
		@JavascriptInterface
		public void speakRe()
		{
			TTS_NAVER.play(getApplicationContext());
		}
		
		
		@JavascriptInterface
		public void saveMp3(String text, String fileName, String voice)
		{
			// Any exception from the save becomes a failure toast. On success the toast shows
			// fileName with ".mp3" appended under "/EnglishSpeak/".
			try
			{
				Sound.naverSpeakFileSave(text, fileName, voice);
				MyUtil.TOAST_LONG(getApplicationContext(), "/EnglishSpeak/" + fileName + ".mp3 파일이 저장 되었습니다.");
			}
			catch (Exception e)
			{
				MyUtil.TOAST_LONG(getApplicationContext(), "파일 저장에 실패했습니다.");
			}
		}
		
		
		@JavascriptInterface
		public String getAppName()
		{
			return IConstants.PACKAGE_NAME;
		}
		
		
		@JavascriptInterface
		public String getWasUrl()
		{
			return IConstants.WAS_URL;
		}
		
		
		@JavascriptInterface
		public void toastMsg(String msg)
		{
			MyUtil.TOAST_SHORT(getApplicationContext(), msg);
		}
	}
	
	
	/**
	 * ============
	 * 어드몹 Full
	 * ============
	 */
	public void initAdmobFull()
	{
		// Loading is asynchronous, and admobFull stays null until onAdLoaded runs. Each dismissal
		// calls this method again so another ad loads. After a failed load or a failed show,
		// nothing here loads again, so viewAdmobFull does nothing from then on.
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(this, IConstants.ADMOB_FULL_KEY, adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				admobFull = interstitialAd;
				
				admobFull.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when fullscreen content failed to show.
						admobFull = null;
					}
					
					@Override
					public void onAdShowedFullScreenContent() {
						// Called when fullscreen content is shown.
						super.onAdShowedFullScreenContent();
					}
					
					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when fullscreen content is dismissed; load the next ad.
						admobFull = null;
						initAdmobFull();
					}
				});
			}
			
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				admobFull = null;
			}
		});
	}
	
	public void viewAdmobFull()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// This null check covers the gaps between a dismissal and the next finished load.
				if (admobFull != null)
				{
					admobFull.show(SpeakEn_MAIN.this);
				}
			}
		});
	}
	
	/**
	 * ============
	 * 어드몹 Mid
	 * ============
	 */
	private void initAdmobExitMid()
	{
		admobMidReq = new AdRequest.Builder().build();
		admobMid = initMidAdView();
	}
	
	
	/**
	 * Each call creates a new 300x250 view and starts loading it with admobMidReq. The view is
	 * returned before the load finishes.
	 */
	public AdView initMidAdView()
	{
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);  // 300X250
		adView.setAdUnitId(IConstants.ADMOB_MID_KEY);
		adView.loadAd(admobMidReq);
		
		return adView;
	}
	
	/**
	 * ============
	 * 어드몹 Banner
	 * ============
	 */
	public void initAdmobBanner()
	{
		// Loads a banner into the AdView declared in the layout as admob_banner_area.
		admobBanner = findViewById(R.id.admob_banner_area);
		AdRequest adRequest = new AdRequest.Builder().build();
		admobBanner.loadAd(adRequest);
		
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("\n" + IConstants.ADMOB_BANNER_KEY);
	}
}
