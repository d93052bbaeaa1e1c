/*
 * Simulated handgun screen: touching the gun image fires a shot, which plays a sound, lowers the
 * ammo count shown on screen, flashes a firing picture and vibrates, while shaking the device
 * refills the magazine. The touch listener, the delayed Handler callbacks and the accelerometer
 * listener coordinate through the shared flags canFire, canReload and triggerDown. The shake
 * listener is registered in onResume and removed in onPause. onCreate must run initSounds before
 * any playSound call, and the SoundPool is released in onDestroy. A MobFox banner is shown when
 * configured and is swapped for a Mobclix banner when no ad arrives; the options menu opens the
 * ad-free or more-apps links.
 */
package com.bravimex.gun.glock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.HashMap;

public class GunCoreActivity extends Activity implements AdListener {

	// GUI Variables
    private TextView ammoCounter;
    private ImageView gunImage;
    /**
     * Parsed from R.string.ammo_count in onCreate; CurrentAmmo moves between 0 and this value,
     * down one per shot and back to it on a shake reload.
     */
    private int MaxAmmo;
    private int CurrentAmmo;
    private Bitmap gunPic;
    private Bitmap firingPic;
    private AdView mAdView;
    private RelativeLayout adLayout;
    private ApeAppsPromotion aap;
    /**
     * Chosen in onCreate from the platform string ("1", "2" or "3") and opened by the "more" menu
     * item.
     */
    private String moreAppsURL;
		
    // Sound Pool
    private SoundPool soundPool;
    /**
     * Maps the SOUND_ constants to the sample IDs that SoundPool.load returned, so playSound can
     * look a sample up by constant.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    public static final int SOUND_SHOT = 1;
    public static final int SOUND_RELOAD = 2;
    public static final int SOUND_CLICK = 3;
    
    // Vibrator Variables
    private Vibrator vibrator;
	
	// Gun Variables
    private boolean canReload;
    /**
     * Cleared by every shot and set again 500 ms later, or sooner by the auto-fire callback, which
     * limits how fast single taps can fire.
     */
    private boolean canFire = true;
    
	// Sensor Variables
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity
    private SensorManager mSensorManager;
    
    /**
     * True from finger down until an up or cancel event; while true, shake detection is skipped
     * and auto-fire keeps repeating.
     */
    private boolean triggerDown = false;
	
    // Shake listener, reloads the gun
    private final SensorEventListener mSensorListener = new SensorEventListener() {
        
    	// Each reading's magnitude is compared with the previous one, and mAccel keeps a decaying
    	// sum of these changes. For example, starting from mAccel 0 with the device at rest near
    	// 9.81, a reading of 18.1 gives delta 8.29 and mAccel 8.29, which passes the threshold of
    	// 8.
    	public void onSensorChanged(SensorEvent se) {
        	if (triggerDown==false) {
	        	float x = se.values[0];
	            float y = se.values[1];
	            float z = se.values[2];
	            mAccelLast = mAccelCurrent;
	            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
	            float delta = mAccelCurrent - mAccelLast;
	            mAccel = mAccel * 0.9f + delta; // perform low-cut filter
	
	            // Reloading needs canReload, which only a fired shot sets. Shaking a full magazine
	            // therefore does nothing, and one reload blocks further reloads until the next
	            // shot.
	            if (mAccel>8) {
	            	if (canReload) {
	            		playSound(SOUND_RELOAD);
	            		CurrentAmmo = MaxAmmo;
	            		ammoCounter.setText(Integer.toString(CurrentAmmo));
	            		canReload = false;
	            	}
	            }
        	}
        }
        
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // App promotion
        aap = new ApeAppsPromotion(this);
        // The platform resource decides which store link moreAppsURL gets.
        String platform = getString(R.string.current_platform);
        // Own app market
        if (platform.contentEquals("1")) {
        	moreAppsURL = "http://market.examplestudio.example";
        }
        // Google Play
        if (platform.contentEquals("2")) {
        	moreAppsURL = "market://search?q=pub:"+getString(R.string.google_play_account);
        }
        // Amazon
        if (platform.contentEquals("3")) {
        	moreAppsURL = "amzn://apps/android?s=Example+Studio&showAll=1";
        }
                
        // Gun Images
		BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
		// RGB_565 keeps two bytes per pixel and no alpha, which halves the memory of both decoded
		// pictures compared with ARGB_8888.
		sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		gunPic = BitmapFactory.decodeResource(getResources(), R.drawable.gun, sBitmapOptions);
		firingPic = BitmapFactory.decodeResource(getResources(), R.drawable.firing, sBitmapOptions);
        
        // Hide the title bar and go fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above has to come before setContentView, because Android rejects
        // window features requested after content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Set our view from the "main" layout resource
        setContentView(R.layout.main);
        
        // Featured App store
        ImageView ivFeatured = (ImageView)findViewById(R.id.ivFeatured);
		FeaturedApp fa = new FeaturedApp(this, ivFeatured, aap.getFeaturePrefix(), getString(R.string.ape_market_id), platform);
		fa.showFeaturedApp();
        
        // Set our ammo from string resources
    	MaxAmmo = Integer.parseInt(getString(R.string.ammo_count));
    	// The magazine starts full.
    	CurrentAmmo = MaxAmmo;
    	
    	// Find our ammo counter textview
    	ammoCounter = (TextView) findViewById(R.id.tvAmmo);
    	ammoCounter.setText(Integer.toString(CurrentAmmo));
    	
    	// Set the gun image from resources and attach the touch listener
        gunImage = (ImageView) findViewById(R.id.ivGun);
        gunImage.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent me) {
				boolean handled=false;
				// Returning true for ACTION_DOWN is what makes the view receive the later up and
				// cancel events that clear triggerDown.
				if (me.getAction()==MotionEvent.ACTION_DOWN) {
					triggerDown=true;
					fireShot();
					handled=true;
				} else {
					// Any of these actions ends the trigger hold, which stops auto-fire and lets
					// shake reloading resume.
					if (me.getAction()==MotionEvent.ACTION_UP || 
							me.getAction()==MotionEvent.ACTION_CANCEL ||
							me.getAction()==MotionEvent.ACTION_OUTSIDE ||
							me.getAction()==MotionEvent.ACTION_POINTER_UP) {
						triggerDown=false;
						handled=true;
					}
				}
				return handled;
			}
		});
        
		// Set Sensor Manager; the shake listener is registered in onResume
       	mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
       	
        // Init our sensor values
        mAccel = 0.00f;
        // Both readings start at Earth's gravity, so the first real reading at rest gives a delta
        // near zero instead of a jump of about 9.8.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
        
        // Can we reload?
        canReload = false;
        
        // Stream to adjust
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Ad relative layout
		adLayout = (RelativeLayout) findViewById(R.id.adsdkContent);
		
		// Setup the Ads
		if (!getString(R.string.mobfox_id).contentEquals("0")) {
			// A mobfox_id of "0" turns the banner off; the null check keeps onCreate from adding a
			// second banner.
			if (mAdView==null) {
				mAdView = new AdView(this, "http://my.mobfox.com/request.php", getString(R.string.mobfox_id), true, true);
		        mAdView.setAdListener(this);
		        adLayout.addView(mAdView);
			}
		}
		
    	ImageView ivShare = (ImageView) findViewById(R.id.imgShare);
    	ivShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// The share text comes from ApeAppsPromotion.getShareURL and goes into a
				// plain-text ACTION_SEND shown in a chooser.
				sendIntent.putExtra(Intent.EXTRA_TEXT, aap.getShareURL());
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent,"Share "+getString(R.string.app_name)+" via:"));
			}
		});
		
		ImageView ivInfo = (ImageView) findViewById(R.id.imgInfo);
		ivInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alert_box = new AlertDialog.Builder(v.getContext());
				alert_box.setTitle(getString(R.string.app_name));
				alert_box.setCancelable(true);
				alert_box.setPositiveButton("Sweet!", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            });		
				alert_box.setMessage(getString(R.string.gun_information));
				alert_box.create().show();
			}
		});
		
		ImageView ivFacebook = (ImageView) findViewById(R.id.settings_facebook);
		ivFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.facebook.com/examplestudio"));
				startActivity(intent);
			}
		});
		
		ImageView ivTwitter = (ImageView) findViewById(R.id.settings_twitter);
		ivTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.twitter.com/examplestudio"));
				startActivity(intent);
			}
		});
		
		ImageView ivGplus = (ImageView) findViewById(R.id.settings_gplus);
		ivGplus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://plus.google.com/000000000000000000000"));
				startActivity(intent);
			}
		});
        
        
        // Used by fireShot for a 30 ms buzz on each shot.
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Load the sounds
        initSounds();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // SENSOR_DELAY_NORMAL is enough here because reloading only has to react to a strong
        // shake.
        mSensorManager.registerListener(mSensorListener, 
        		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        		SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// The shake listener runs only while the activity is in the foreground.
    	mSensorManager.unregisterListener(mSensorListener);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// After release the pool can't play anything, so this happens only when the activity is
    	// destroyed.
    	soundPool.release();
    }
    
	@Override
	public void onStart()
	  {
	    super.onStart();
	    // Google Analytics
	    EasyTracker.getInstance().activityStart(this);
	  }
	
	@Override
	public void onStop()
	  {
		super.onStop();
	    // Google Analytics
	    EasyTracker.getInstance().activityStop(this);
	  }
	
	@SuppressLint("UseSparseArrays")
	@SuppressWarnings("deprecation")
	private void initSounds() {
    	// At most four samples play at once on the music stream, the same stream that
    	// setVolumeControlStream assigns to the volume keys.
    	soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
    	soundPoolMap = new HashMap<Integer, Integer>();
    	soundPoolMap.put(SOUND_SHOT, soundPool.load(this, R.raw.shot, 1));
    	soundPoolMap.put(SOUND_RELOAD, soundPool.load(this, R.raw.reload, 2));
    	soundPoolMap.put(SOUND_CLICK, soundPool.load(this, R.raw.click, 3));
    }
	
    /**
     * Playback volume follows the music stream's level as a fraction of its maximum; for example,
     * volume 6 of 15 plays both channels at 0.4.
     */
    public void playSound(int sound) {
    	AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    	float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	float volume = streamVolumeCurrent / streamVolumeMax;
    	
    	soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
    }
    
    /**
     * Every branch is gated by canFire. An empty magazine leaves canFire true, so each touch
     * clicks and shows the reload hint without a cooldown.
     */
    private void fireShot() {
    	if (canFire) {
	    	if (CurrentAmmo>0) {
	    		playSound(SOUND_SHOT);
	    		CurrentAmmo--;
	    		ammoCounter.setText(Integer.toString(CurrentAmmo));
	    		canReload=true;
	    		gunImage.setImageBitmap(firingPic);
	    		canFire=false;
	    		vibrator.vibrate(30);
	    		// Puts the normal gun picture back 50 ms after the firing picture is shown, which
	    		// gives a short muzzle flash.
	    		Handler handler = new Handler();
	    	   	handler.postDelayed(new Runnable() {
	    	   		public void run() {
	    	   			gunImage.setImageBitmap(gunPic);
	    	   		}
	    	   	}, 50);
	    		// Cooldown: single taps can fire again only 500 ms after a shot.
	    		Handler firer = new Handler();
	    	   	firer.postDelayed(new Runnable() {
	    	   		public void run() {
	    	   			canFire=true;
	    	   		}
	    	   	}, 500);
	    	} else {
	    		// Out of bullets
	    		playSound(SOUND_CLICK);
	    		Context context = getApplicationContext();
	    		CharSequence text = "Shake device to reload!";
	    		int duration = Toast.LENGTH_SHORT;
	    		Toast toast = Toast.makeText(context, text, duration);
	    		toast.show();
	    	}
	    	// rate_of_fire is a delay in milliseconds. When it is above 0, a callback after rof ms
	    	// sets canFire again and refires if the finger is still down, skipping the 500 ms
	    	// cooldown. For example, rof 100 gives about ten shots a second while held. An empty
	    	// magazine keeps clicking and showing the toast at the same pace. With rof 0 the gun
	    	// is semi-automatic.
	    	int rof = Integer.parseInt(getString(R.string.rate_of_fire));
	    	if (rof>0) {
				Handler autoFirerer = new Handler();
		    	autoFirerer.postDelayed(new Runnable() {
		    		public void run() {
		    			if (triggerDown==true) {
		    				canFire=true;
		    				fireShot();
		    			}
		    		}
		    	}, rof);
	    	}
    	}
    }
    
    public void adClicked() {
    }
	
    public void adClosed(Ad arg0, boolean arg1) {
	}
	
	public void adLoadSucceeded(Ad arg0) {
	}
	
	public void adShown(Ad arg0, boolean arg1) {
	}
	
    /**
     * Called when MobFox has nothing to show. Unless mobclix_id is "0", the layout is emptied and
     * a Mobclix banner takes the slot.
     */
    public void noAdFound() {
    	// Replace the ad with a Mobclix banner
		if (!this.getString(R.string.mobclix_id).contentEquals("0")) {
			adLayout.removeAllViews();
			MobclixAdView adview = new MobclixMMABannerXLAdView(this);
			adLayout.addView(adview);
    	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    
	    // If we are ad free, hide the ad free feature!
	    String ad_free = getString(R.string.ad_free_url);
	    // An ad_free_url of "0" means there is no ad-free edition to offer, so the gold item is
	    // hidden and disabled.
	    if (ad_free.contentEquals("0")) {
	    	MenuItem item = menu.findItem(R.id.menu_gold);
	    	item.setVisible(false);
	    	item.setEnabled(false);
	    }
	    
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
		case R.id.menu_gold:
			// The ad-free link comes straight from the ad_free_url resource.
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ad_free_url)));
			startActivity(myIntent);
	        return true;
		case R.id.menu_more:
			Intent myIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsURL));
			startActivity(myIntent2);
	        return true;
	    default:
	        // Returning false lets other handlers process items this activity doesn't know.
	        return false;
	    }
	}
	
}
