/*
 * Hosts a libGDX game view inside a full-screen RelativeLayout and manages the ads and the premium
 * purchase around it. onCreate adds the game view, fetches a JSON config on a background thread,
 * applies it on the UI thread (ad unit IDs, enable flags, interstitial load) and starts billing
 * setup, which queries inventory to set mIsPremium. The game calls back through the overridden
 * interface methods, which hop to the UI thread via runOnUiThread or the handler before touching
 * views. adLayout, adView and mIsPremium are shared: most ad calls do nothing until a banner
 * container exists, and premium status suppresses both banner and interstitial.
 */
package ru.dalnoto.shapes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnoto.shapes.util.IabHelper;
import ru.dalnoto.shapes.util.IabResult;
import ru.dalnoto.shapes.util.Inventory;
import ru.dalnoto.shapes.util.Purchase;

public class MainActivity extends  AndroidApplication 
                           implements URLfetch, IActivityRequestHandler 
{
	/**
	 * Log tag used by almost every log call in this activity.
	 */
	static final String APPNAME = "CLOCKS";

    /**
     * Container wrapping adView inside the main layout; it is replaced together with adView
     * whenever a banner is rebuilt.
     */
    private RelativeLayout adLayout;
    private AdView adView;
	/**
	 * Size of the last built banner, compared in showAdMobWithSize to decide whether adView must
	 * be recreated.
	 */
	private AdSize currentSize;
	
	/**
	 * Message codes sent to handler by showAds.
	 */
	private final int SHOW_ADS = 1;
	private final int HIDE_ADS = 0;
	/**
	 * Chooses between real layout margins and a slide-in animation in changeMargin.
	 */
	private boolean USE_MARGINS = true;

	private String adMobId,interstitialId;
	
	private InterstitialAd interstitial;
	/**
	 * One shared point, refreshed and returned by advSize(), so callers always get the same
	 * object.
	 */
	private CPoint advSize = new CPoint();
	
	IabHelper myHelper; //объект для работы с BillingService
	
	/**
	 * Set from the inventory query or a finished purchase; gates showAds and displayInterstitial.
	 */
	boolean mIsPremium = false;
	static final String SKU_PREMIUM = "premium";
	
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	
	/**
	 * Default to true and are overwritten by the remote config in onCreate.
	 */
	public boolean adEnabled = true, interstitialEnabled = true;	

	/**
	 * Created as a field, so it is bound to the thread that constructs the activity, the UI
	 * thread; showAds posts here so visibility changes run on that thread.
	 */
	protected Handler handler = new Handler()
    {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) 
        {
    		Log.d(APPNAME, "call handleMessage");

            switch (msg.what) 
            {
            case SHOW_ADS: 
            {
        		Log.d(APPNAME, "show ads");            	
        		adLayout.setVisibility(View.VISIBLE);
                break;
            }
            case HIDE_ADS:
            {
            	Log.d(APPNAME, "hide ads");            	        	
            	adLayout.setVisibility(View.GONE);
                break;
            }
            default:
                break;
            }
        }
    };    
	

    /**
     * The purchase result comes back through onActivityResult, which hands it to myHelper and then
     * to mPurchaseFinishedListener; exceptions from starting the flow are only printed.
     */
    @Override
	public void onBuyButtonClicked()
	{
		Log.d(APPNAME,"Buy button clicked.");
		String payload = "test";
        try {
        	myHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(APPNAME, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (myHelper == null) return;
	    // The helper returns false for request codes it did not start, which then go to the
	    // default handling.
	    if (!myHelper.handleActivityResult(requestCode, resultCode, data)) 
	    {
	    	super.onActivityResult(requestCode, resultCode, data);
	    }
	    else Log.d(APPNAME, "onActivityResult handled by IABUtil.");   
	}

	//--------------------------------------------------------------------------------------------------	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			Log.d(APPNAME, "Query inventory finished.");
            
			if (myHelper == null) return;
	        
			if (result.isFailure()) 
			{
	            complain("Failed to query inventory: " + result);
	            return;
	        }	 
	        Log.d(APPNAME, "Query inventory was successful.");
	        Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
	        // Premium needs a stored purchase for SKU_PREMIUM, a passing payload check and
	        // purchase state 0.
	        mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase) && premiumPurchase.getPurchaseState() == 0);

            if (mIsPremium) showAds(false);
	        
	        Log.d(APPNAME, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
		}
	};

	//--------------------------------------------------------------------------------------------------	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
	        Log.d(APPNAME, "Purchase finished: " + result + ", purchase: " + purchase);
	        if (myHelper == null) return;

	        if (result.isFailure() || purchase == null) {
	            complain("Error purchasing: " + result);
	            return;
	        }
	        if (!verifyDeveloperPayload(purchase)) {
	            complain("Error purchasing. Authenticity verification failed.");
	            return;
	        }
	        Log.d(APPNAME, "Purchase successful.");

	        // Only the premium SKU changes state; any other successful SKU is just logged.
	        if (purchase.getSku().equals(SKU_PREMIUM)) 
	        {
				Log.d(APPNAME, "Purchase is premium upgrade. Congratulating user.");
				alert(getString(R.string.msgThanks));
				mIsPremium = true;
				showAds(false);
			}
	    }
	};
	
	
	//--------------------------------------------------------------------------------------------------
	boolean verifyDeveloperPayload(Purchase p) 
	{
	    // полезная нагрузка не проверяется, покупка всегда считается подлинной
	    p.getDeveloperPayload();
	    return true;
	}
	//--------------------------------------------------------------------------------------------------
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
			Log.d(APPNAME, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (myHelper == null) return;

			if (result.isSuccess()) 
			{
				Log.d(APPNAME, "Consumption successful. Provisioning.");
			}
			else 
			{
				complain("Error while consuming: " + result);
			}
			Log.d(APPNAME, "End consumption flow.");		            
        }		
	};
	//--------------------------------------------------------------------------------------------------
	void complain(String message)
	{
		Log.e(APPNAME, "**** TrivialDrive Error: " + message);
	}
	//--------------------------------------------------------------------------------------------------
	void alert(String message)
	{
		// The OK button has no listener, so it only dismisses the dialog.
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(APPNAME, "Showing alert dialog: " + message);
		bld.create().show();
	}
	
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this order
        // cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
    	                    ,WindowManager.LayoutParams.FLAG_FULLSCREEN);

    	 AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
    	 cfg.useGL20 = false;
        setContentView(R.layout.main);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) 
        {
            // Lets disk and network work run on the UI thread without StrictMode penalties.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }    	 
        ShapesGame game = new ShapesGame(this, "en");
        // The game view is added first, so the ad container added later draws on top of it.
        View gameView = initializeForView(game, false);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.main);
        layout.addView(gameView);
        
		// The config comes over the network, so it is read off the UI thread and applied on it.
		new Thread(new Runnable() { public void run() {
		// Blocking network read; it returns an empty string on failure, which makes the JSONObject
		// constructor throw and leaves adMobId null.
		final String config = getExtraConfig();
		runOnUiThread(new Runnable() { public void run() {
		try
		{
		JSONObject jo = new JSONObject(config);
		// getBoolean and getString throw for a missing key, which skips every later assignment in
		// this block; the optBoolean keys fall back to true.
		USE_MARGINS = jo.getBoolean("useMargins");
		USE_MARGINS = true;
		adEnabled  = jo.optBoolean("enableAdMob", true);
		interstitialEnabled = jo.optBoolean("enableAdInterstitial", true);

		  if (adEnabled)
		  {
		    // Left null when banners are disabled, so showAdMobWithSize returns early and no
		    // banner is built.
		    adMobId = jo.getString("adMobID");
  		  }
		 if (interstitialEnabled) 
		 {
			 interstitialId = jo.getString("interstitialID");
			 showInterstitialAd();
		 }
		}
		catch(JSONException e)
		{
			Log.d("HTTP_ERROR",e.getMessage());
		}
		}});
		}}).start();
		
        String base64EncodedPublicKey = getString(R.string.pubKey);
		Log.d(APPNAME, "Creating IAB helper.");
		// Created after the config thread starts; the listeners check myHelper for null before
		// using it.
		myHelper = new IabHelper(this, base64EncodedPublicKey);

		//включим расширенное логгирование, чтобы помочь в отладке.
	    // (не забывайте выключать его при публикации!)
		myHelper.enableDebugLogging(true);

		Log.d(APPNAME, "Starting setup.");
		try 
		{
			// Setup finishes asynchronously; inventory is queried only when it succeeds.
			myHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
			{
				public void onIabSetupFinished(IabResult result) 
				{
					Log.d(APPNAME, "Setup finished.");
								
					if (!result.isSuccess()) 
					{
						complain("Problem setting up in-app billing: " + result);
						return;
					}
					// Have we been disposed of in the meantime? If so, quit.
					if (myHelper == null) return;
					Log.d(APPNAME, "Setup successful. Querying inventory.");
					myHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
       
    }

    public void showInterstitialAd()
    {
    	Log.d(APPNAME, "call showInterstitialAd");
        // Each call builds a new interstitial, replacing the previous one.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(interstitialId);
        // The ad is shown as soon as it loads, not at a chosen moment.
        interstitial.setAdListener(new AdListener() {
          public void onAdLoaded() 
          {
      		Log.d(APPNAME, "call interstitial.onAdLoaded");
            displayInterstitial();
          }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }
    
    public void displayInterstitial() 
    {
  		Log.d(APPNAME, "call displayInterstitial");
  		
        // Premium users never see it, even when it has loaded.
        if (!mIsPremium && interstitial.isLoaded()) {
            interstitial.show();
        }
    }    

    public void showAdMob()
    {
    	// Runs on the caller's thread. -1 keeps the screen-based size, null params give the
    	// defaults, gravity -1 becomes CENTER_HORIZONTAL and null margins are skipped.
    	showAdMobWithSize(-1, null, -1,null);
    }
    
    @Override
    public void showAdMob(final int bannerSize,final RelativeLayout.LayoutParams adParams,final int gravity, final int margins[])
    {
    		Log.d(APPNAME, "call showAdMob:" + bannerSize);

	    	// Views may only be changed on the UI thread, so the work is posted there.
	    	runOnUiThread(new Runnable()
	    	{
	    		@Override
	    		public void run() 
	    		{
	    			showAdMobWithSize(bannerSize,adParams,gravity,margins);
	    		}
	    	});
    }
    
    public void showAdMobWithSize(int bannerSize, RelativeLayout.LayoutParams adParams, int gravity, final int margins[])
    {
    	Log.d(APPNAME, "call showAdMobWithSize: " + bannerSize);

    	if (adMobId == null) return;

    	CPoint p = getScreenSize();
   	
    	AdSize sz = AdSize.BANNER;
    	
		 // Example: 1080 px wide picks LEADERBOARD, 720 px keeps BANNER; bannerSize 1 to 7 then
		 // overrides this, 5 and 7 both giving SMART_BANNER, and other values keep the default.
		 if (p.x > 1000)
		   sz = AdSize.LEADERBOARD;
		
		switch (bannerSize)
		{
		  case 1: sz = AdSize.BANNER;
		  	break;
		  case 2: sz = AdSize.FULL_BANNER;
		  	break;
		  case 3: sz = AdSize.LEADERBOARD;
		  	break;
		  case 4: sz = AdSize.MEDIUM_RECTANGLE;
		  	break;
		  case 5: sz = AdSize.SMART_BANNER;
		    	break;
		  case 6: sz = AdSize.WIDE_SKYSCRAPER;
		    	break;
		  case 7: sz = AdSize.SMART_BANNER;
  		    	break;
		}

    	RelativeLayout layout = (RelativeLayout)findViewById(R.id.main);
    	
    	// The default fills the parent, aligned to the top and centred horizontally.
    	if (adParams == null )
    	{
    		//можно создать пользовательский RelativeLayout.LayoutParams
    		adParams = new RelativeLayout.LayoutParams(
                    						 RelativeLayout.LayoutParams.MATCH_PARENT,
                    						 RelativeLayout.LayoutParams.MATCH_PARENT);
    		adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	} 

    	// A new AdView is built only on the first call or when the size changed; otherwise the
    	// existing one is reused and just reloaded.
    	if (adView == null || sz != currentSize)
    	{
	    	// The old container is detached and emptied and the old view destroyed before
	    	// replacements are created.
	    	if (adView != null)
	    	{
	    		Log.d(APPNAME, "REMOVE ADMOB");
	    		layout.removeView(adLayout);
	    		adLayout.removeAllViews();
	    		adView.destroy();
	    	}
	    	
	        adView = new AdView(this);
			adView.setAdSize(sz);
			adView.setAdUnitId(adMobId);
			adView.setAdListener(new AdListener() 
			{
				@Override
				public void onAdLoaded() 
				{
					Log.d(APPNAME, "adView.onAdLoaded"); 
					super.onAdLoaded();
					// Visibility is set only on load, and the container is re-laid out to fit the
					// loaded banner.
					adView.setVisibility(View.VISIBLE);
			       	
		        	runOnUiThread(new Runnable()
		        	{
		        		@Override
		        		public void run() 
		        		{
			       			adLayout.requestLayout();	        			
		        		}
		        	});					
				}
			});
		    
			adLayout = new RelativeLayout(this);
			adLayout.addView(adView);

			layout.addView(adLayout, adParams);
    	}

		// Params and gravity are reapplied on every call, even when the view is reused.
		adLayout.setLayoutParams(adParams);
		// Gravity 0 or below means centred horizontally, for example the -1 passed by showAdMob().
		adLayout.setGravity(gravity <= 0 ? Gravity.CENTER_HORIZONTAL : gravity);
	    
    	AdRequest.Builder adRequest = new AdRequest.Builder();
        // Requests from the registered test device are served test ads.
        adRequest.addTestDevice("06326047862DB6BD43520113270394C9");

        AdRequest request = adRequest.build();
        
        adView.loadAd(request);
        
        // Needs at least four entries, in the order top, right, bottom, left.
        if (margins != null) changeMargin(margins[0], margins[1], margins[2], margins[3]);
        
        // Read right after the load request, so before layout these are usually 0; advSize() reads
        // them again later.
        advSize.x = adView.getWidth();
        advSize.y = adView.getHeight();
        
        currentSize = sz;
    }
    
	@Override
	public void openURL(String url) 
	{
		// startActivity throws if no installed app handles ACTION_VIEW for this URI.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(myIntent);
	}    

	@Override
	public String getParameter(String name) 
	{
		// Looks up a string resource by name; an unknown name gives id 0, and getString then
		// throws Resources.NotFoundException.
		return getString(getResources().getIdentifier(name, "string", getPackageName()));
	}

	public String getExtraConfig()
	{
		// Lines are joined with no separators; on any exception whatever was read so far is
		// returned, possibly empty.
		StringBuffer result = new StringBuffer();

		try {
			URL jsonUrl = new URL(getString(R.string.extra_config));
			InputStreamReader isr = new InputStreamReader(jsonUrl.openStream());

			BufferedReader in = new BufferedReader(isr);

			String inputLine;

			try {
				while ((inputLine = in.readLine()) != null) 
					result.append(inputLine);
			} finally {
				// Closed in finally so the stream is released even if reading fails.
				in.close();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return result.toString();
	}

	@Override
	public void showAds(boolean show) 
	{
		if (adLayout == null) return;
		// Premium forces HIDE_ADS: showAds(true) for a premium user still hides the banner.
		handler.sendEmptyMessage(show && !mIsPremium  ? SHOW_ADS : HIDE_ADS);
	}

	@Override
	public void changeMargin(final int top,final int right,final int bottom,final int left) 
	{
		// Does nothing until a banner container exists.
		if (adLayout == null)
		{
			Log.d("changeMargin","adLayout is NULL!!!");
			return;
		}

        runOnUiThread(new Runnable()
        {
        	@Override
        	public void run() 
        	{
        	    if (USE_MARGINS)
        	    {
		    		// The container was added to a RelativeLayout, so its params are
		    		// RelativeLayout.LayoutParams, a MarginLayoutParams; setMargins takes left,
		    		// top, right, bottom, unlike this method's argument order.
		    		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) adLayout.getLayoutParams();
		    		mlp.setMargins(left,top,right,bottom);
		    		adLayout.setLayoutParams(mlp);
        	    }
        	    else
        	    {
		    		// Slides horizontally from 0 to left and vertically from one container height
		    		// above its place down to top, over 500 ms; fill-after keeps it at the end
		    		// position.
		    		TranslateAnimation ta = new TranslateAnimation(0, left,-adLayout.getHeight() , top);                
					ta.setDuration(500);
					ta.setFillAfter(true);
					adLayout.bringToFront();
					adLayout.startAnimation(ta);       	    
        	    }
        	}
        });
	}

	@Override
	public void changeAdsLayout()
	{
		// Null selects the default wrap-content params, aligned to the top and centred
		// horizontally.
		changeAdsLayout(null);
	}
	
	@Override
	public void changeAdsLayout(RelativeLayout.LayoutParams params) 
	{
		if (adLayout == null) return;

		if (params == null)
        {
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

		// A final copy is needed so the anonymous runnable can use it.
		final RelativeLayout.LayoutParams b = params;
        runOnUiThread(new ERunnable(b)
        {
        	@Override
        	public void run() 
        	{
        		adLayout.setLayoutParams(b);
        	}
        });
	}

	@Override
	public void changeAdsGravity(int g)
	{
		Log.d(APPNAME, "call changeAdsGravity:" + g);

		// Runs on the caller's thread, unlike the posted layout changes; adLayout must already
		// exist.
		adLayout.setGravity(g);
	}

	@Override
	public int getMp3Duration(String file) 
	{
		// A fresh player is used per call; failures opening or preparing the asset are only
		// printed, and the player is still queried and released.
		MediaPlayer mediaPlayer = new MediaPlayer();

		try
		{
		    AssetFileDescriptor d = getAssets().openFd(file);
		    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mediaPlayer.setDataSource(d.getFileDescriptor(),d.getStartOffset(),d.getLength());
		    d.close();
		    mediaPlayer.prepare();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}			

		// Duration is in milliseconds.
		int duration = mediaPlayer.getDuration();
		mediaPlayer.release();
		
		return duration;
	}	
	
	@SuppressLint("NewApi")
	@Override
	public CPoint getScreenSize() 
	{
    	Display display = getWindowManager().getDefaultDisplay();
    	
    	CPoint p = new CPoint();
    	
		// Before Honeycomb the size comes from the display's width and height getters; later
		// versions fill a Point via getSize.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
        	p.x = display.getWidth();
        	p.y = display.getHeight();
		}
		else
		{
			Point size = new Point();
			display.getSize(size);
				p.x = size.x;
        	p.y = size.y;        	
		}
		
		Log.d("SCREEN_SIZE",p.x + "x" +p.y);
		
		return p;	
	}

	@Override
	public CPoint advSize() 
	{
		try
		{
		// Before the first banner adView is null; the exception is printed and the last stored
		// values, initially zero, are returned.
		advSize.x = adView.getWidth();
		advSize.y = adView.getHeight();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return advSize;
	}

	@Override
	public boolean isPremium() 
	{
		return mIsPremium;
	}

  @SuppressLint("NewApi")
  @Override
  public void changeAdsScale(final int scale) 
  {
  		Log.d(APPNAME, "call changeAdsScale: " + scale);
  		// setScaleX exists only from Honeycomb on, so older devices ignore the call; it scales the
  		// container horizontally only, e.g. 2 doubles its width.
  		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
  		{
      	  	runOnUiThread(new Runnable()
      	  	{
      	  		@Override
      	  		public void run() 
      	  		{
      	  			try
      	  			{
      	  			    adLayout.setScaleX(scale);
      	  			}
      	  			catch(Exception e)
      	  			{
      	  			    e.printStackTrace();
      	  			}
      	  		}
      	  	});
  		}
  }

    @Override
    public void changeInterstitialEnabled(boolean state)
    {
          // Only stores the flag; an interstitial already requested in onCreate is unaffected.
          interstitialEnabled = state;
    }

    @Override
	public boolean getAdmobState()
	{
		// Reflects the config's enableAdMob value, true if absent or not yet loaded.
		return adEnabled;
	}
}
