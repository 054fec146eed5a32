/*
 * Manages the game's ads through static helpers. It counts next-game button presses to pace
 * AdinCube interstitials, shows an AdMob interstitial once one has loaded, and switches the banner
 * views held by MainActivity between visible and gone according to the scene the engine is
 * showing. Banner choice splits first on the activity's isJapanRegion flag and then on the current
 * scene type. Every visibility change is posted through runOnUiThread, so views are touched only
 * on the UI thread whatever thread calls in. The two static counters are the state shared between
 * calls, and nothing in this class resets them.
 */
package zh.wang.android.tools;

import android.view.View;

import com.adincube.sdk.AdinCube;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import net.nend.android.NendAdInterstitial;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;

import zh.wang.android.game.BladeMaster.GameOverScene;
import zh.wang.android.game.BladeMaster.GameScene;
import zh.wang.android.game.BladeMaster.MainActivity;
import zh.wang.android.game.BladeMaster.MainMenuScene;
import zh.wang.android.game.BladeMaster.ModeSelectScene;
import zh.wang.android.game.BladeMaster.StageSelectScene;

public class AdUtils {
	
	/**
	 * Counts calls to the three-argument displayInterstitial. requestInterstitialAD,
	 * willShowInterstitialAD and that method each read it modulo 3, so pacing runs in cycles of
	 * three presses starting at 0.
	 */
	public static int sNextGameBtnHit = 0;
	
	/**
	 * Starts at 1, so the first Japan-region toggle on a GameScene with a child scene shows the
	 * nend in-menu view (odd count). The next such toggle shows the AdMob in-menu view, and the
	 * two keep alternating.
	 */
	public static int sInMenuAdCounter = 1;
	
	public static boolean isNendLoaded = false;
	
	/**
	 * Hands both interstitial objects to the game-over scene through its setters, storing whatever
	 * is passed, null included.
	 */
	public static void passInterstitialAdsToScene(GameOverScene scene, InterstitialAd adAdmob, NendAdInterstitial adNend) {
		scene.setAdAdmob(adAdmob);
		scene.setAdNend(adNend);
	}
	
	public static void requestInterstitialAD(MainActivity mainActivity) {
		// AdinCube's interstitial is initialised when the counter is 0, 3, 6 and so on. That is
		// two presses before the show attempts at 2, 5 and 8.
		if(sNextGameBtnHit % 3 == 0) {
			AdinCube.Interstitial.init(mainActivity);
		}
	}
	
	public static boolean willShowInterstitialAD() {
		// Reads the counter without changing it, e.g. a count of 5 gives 5 % 3 == 2, so it returns
		// true. displayInterstitial increments the counter afterwards, so this answer matches the
		// next displayInterstitial call only if it is asked before that call.
		return sNextGameBtnHit % 3 == 2;
	}
	
	/**
	 * Replaces the activity's AdMob interstitial with a new instance and starts loading it with a
	 * default request. Loading finishes asynchronously, and isLoaded stays false on the new object
	 * until then.
	 */
	private static void requestNewInterstitialAdAdmob(MainActivity act) {
		act.mInterstitialAdAdmob = new InterstitialAd(act);
        act.mInterstitialAdAdmob.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		
		AdRequest adRequest = new AdRequest.Builder()
        .build();
		act.mInterstitialAdAdmob.loadAd(adRequest);
	}
	
	/**
	 * Showing needs both the right press count and AdinCube reporting an ad as ready. If either is
	 * missing, the call shows nothing and raises no error.
	 */
	public static void displayInterstitial(MainActivity mainActivity, InterstitialAd mAd, NendAdInterstitial mAdNend) {
		
		// Show the interstitial on every third hit of the next-game button
		if(sNextGameBtnHit % 3 == 2 && AdinCube.Interstitial.isReady(mainActivity)){
			AdinCube.Interstitial.show(mainActivity);
		}
		
		// The counter advances on every call, whether or not an ad was shown. If AdinCube is not
		// ready at count 2, that chance is lost and the next attempt comes at 5.
		sNextGameBtnHit++;
		
	}
	
	public static void displayInterstitial(MainActivity mainActivity, InterstitialAd mAd) {
		// Shows only an interstitial that exists and has finished loading. Otherwise the call does
		// nothing and requests no new ad.
		if (mAd != null && mAd.isLoaded()) {
			mAd.show();
		}
	}
	
	/**
	 * Hides all seven banner views, skipping any that are null, without changing the ad each one
	 * holds.
	 */
	public static void detachAdView(final MainActivity act) {
        // Android views may only be changed on the UI thread. runOnUiThread runs the block at once
        // if already on that thread, and otherwise queues it to run later.
        act.runOnUiThread(new Runnable() {
        	public void run() {
        		if(act.admobView != null){
        			act.admobView.setVisibility(View.GONE);
        		}

        		if(act.admobViewInMenu != null){
        			act.admobViewInMenu.setVisibility(View.GONE);
        		}
        		
        		if(act.adlantisView != null){
        			act.adlantisView.setVisibility(View.GONE);
        		}
        		
        		if(act.nendAdView != null) {
        			act.nendAdView.setVisibility(View.GONE);
        		}
        		
        		if(act.nendInMenuAdView != null) {
        			act.nendInMenuAdView.setVisibility(View.GONE);
        		}
        		
        		if(act.mAdincubeBanner != null){
        			act.mAdincubeBanner.setVisibility(View.GONE);
        		}
        		
        		if(act.mAdincubeBannerLarge != null){
        			act.mAdincubeBannerLarge.setVisibility(View.GONE);
        		}
        	}
        });
	}
	
	/**
	 * Reads the engine's current scene at call time. A call made before a scene switch therefore
	 * sets the banners for the old scene.
	 */
	public static void toggleAdview(final MainActivity act) {
		if(act.isJapanRegion){
			toggleAdviewForJapanRegion(act);
		}else{
			toggleAdviewForNonJapanRegion(act);
		}
	}
	
	/**
	 * In the Japan-region layout, stage select shows only adlantisView and mode select only
	 * admobView. A GameScene with a child scene shows the nend banner plus one of two in-menu
	 * views, and the main menu shows only the nend banner. Any other scene hides all seven views.
	 */
	private static void toggleAdviewForJapanRegion(final MainActivity act) {
        // The scene is read on the calling thread and fixes which branch is taken. The posted
        // runnable does not check the scene again.
        Engine engine = act.getEngine();
        Scene scene = engine.getScene();
        if(scene instanceof StageSelectScene) {
        	
        	act.runOnUiThread(new Runnable() {
            	public void run() {
            		if(act.admobView != null){
            			act.admobView.setVisibility(View.GONE);
            		}

            		if(act.admobViewInMenu != null){
            			act.admobViewInMenu.setVisibility(View.GONE);
            		}
            		
            		if(act.adlantisView != null){
            			act.adlantisView.setVisibility(View.VISIBLE);
            		}
            		
            		if(act.nendAdView != null) {
            			act.nendAdView.setVisibility(View.GONE);
            		}
            		
            		if(act.nendInMenuAdView != null) {
            			act.nendInMenuAdView.setVisibility(View.GONE);
            		}
            		
            		if(act.mAdincubeBanner != null){
            			act.mAdincubeBanner.setVisibility(View.GONE);
            		}
            		
            		if(act.mAdincubeBannerLarge != null){
            			act.mAdincubeBannerLarge.setVisibility(View.GONE);
            		}            		
            	}
            });        	
        	
        } else if (scene instanceof ModeSelectScene) {
        	
        	act.runOnUiThread(new Runnable() {
            	public void run() {
            		if(act.admobView != null){
            			act.admobView.setVisibility(View.VISIBLE);
            		}

            		if(act.admobViewInMenu != null){
            			act.admobViewInMenu.setVisibility(View.GONE);
            		}
            		
            		if(act.adlantisView != null){
            			act.adlantisView.setVisibility(View.GONE);
            		}
            		
            		if(act.nendAdView != null) {
            			act.nendAdView.setVisibility(View.GONE);
            		}
            		
            		if(act.nendInMenuAdView != null) {
            			act.nendInMenuAdView.setVisibility(View.GONE);
            		}
            		
            		if(act.mAdincubeBanner != null){
            			act.mAdincubeBanner.setVisibility(View.GONE);
            		}   
            		
            		if(act.mAdincubeBannerLarge != null){
            			act.mAdincubeBannerLarge.setVisibility(View.GONE);
            		}   
            	}
            });    
        	
        } else if (scene instanceof GameScene && scene.getChildScene() != null)
        {
        	// Only a GameScene that has a child scene reaches here; a GameScene without one falls
        	// to the last branch. This branch leaves the two AdinCube banners at whatever
        	// visibility they already had.
        	act.runOnUiThread(new Runnable() {
            	public void run() {
            		if(act.admobView != null){
            			act.admobView.setVisibility(View.GONE);
            		}
            		
                    if(act.adlantisView != null){
            			act.adlantisView.setVisibility(View.GONE);
            		}
                    
                    if(act.nendAdView != null){
            			act.nendAdView.setVisibility(View.VISIBLE);
            			// loadAd runs every time this branch runs, so each toggle into this state
            			// requests a fresh nend ad.
            			act.nendAdView.loadAd();
            		}
                    
                    // Alternate the in-menu ad between AdMob and nend
                    if(sInMenuAdCounter % 2 == 0) {
                    	if(act.admobViewInMenu != null){
                			act.admobViewInMenu.setVisibility(View.VISIBLE);
                		}
                    	
                    	if(act.nendInMenuAdView != null) {
                			act.nendInMenuAdView.setVisibility(View.GONE);
                		}
                    	
                    } else {
                    	if(act.admobViewInMenu != null){
                			act.admobViewInMenu.setVisibility(View.GONE);
                		}
                    	
                    	if(act.nendInMenuAdView != null) {
                			act.nendInMenuAdView.setVisibility(View.VISIBLE);
                			act.nendInMenuAdView.loadAd();
                		}
                    	
                    }
                    
                    // Incremented on the UI thread after the choice is made, so the next toggle
                    // into this branch picks the other in-menu view.
                    sInMenuAdCounter++;
            	}
            });    
        	
        } else if (scene instanceof MainMenuScene)
        {
        	act.runOnUiThread(new Runnable() {
            	public void run() {
            		if(act.admobView != null){
            			act.admobView.setVisibility(View.GONE);
            		}

            		if(act.admobViewInMenu != null){
            			act.admobViewInMenu.setVisibility(View.GONE);
            		}
            		
            		if(act.adlantisView != null){
            			act.adlantisView.setVisibility(View.GONE);
            		}
            		
            		if(act.nendAdView != null) {
            			act.nendAdView.setVisibility(View.VISIBLE);
            			// The main menu also requests a new nend ad on every toggle.
            			act.nendAdView.loadAd();
            		}
            		
            		if(act.nendInMenuAdView != null) {
            			act.nendInMenuAdView.setVisibility(View.GONE);
            		}
            		
            		if(act.mAdincubeBanner != null){
            			act.mAdincubeBanner.setVisibility(View.GONE);
            		}   
            		
            		if(act.mAdincubeBannerLarge != null){
            			act.mAdincubeBannerLarge.setVisibility(View.GONE);
            		}   
            	}
            });    
        	
        } else {
        	
        	// Reached for any scene not matched above, including a GameScene without a child
        	// scene. A null scene also lands here, because instanceof is false for null.
        	act.runOnUiThread(new Runnable() {
            	public void run() {
            		
            		if(act.admobView != null){
            			act.admobView.setVisibility(View.GONE);
            		}

            		if(act.admobViewInMenu != null){
            			act.admobViewInMenu.setVisibility(View.GONE);
            		}
            		
            		if(act.adlantisView != null){
            			act.adlantisView.setVisibility(View.GONE);
            		}
            		
            		if(act.nendAdView != null) {
            			act.nendAdView.setVisibility(View.GONE);
            		}
            		
            		if(act.nendInMenuAdView != null) {
            			act.nendInMenuAdView.setVisibility(View.GONE);
            		}
            		
            		if(act.mAdincubeBanner != null){
            			act.mAdincubeBanner.setVisibility(View.GONE);
            		}
            		
            		if(act.mAdincubeBannerLarge != null){
            			act.mAdincubeBannerLarge.setVisibility(View.GONE);
            		}
            	}
            });
        	
        }
	}
	
	/**
	 * The non-Japan layout manages five views. Stage select shows adlantisView, mode select and
	 * the main menu show mAdincubeBanner, and a GameScene with a child scene shows
	 * mAdincubeBannerLarge and adlantisView. Other scenes hide all five. nendAdView and
	 * nendInMenuAdView are never touched here, so they keep their earlier visibility.
	 */
	private static void toggleAdviewForNonJapanRegion(final MainActivity act) {
        Engine engine = act.getEngine();
        Scene scene = engine.getScene();
        if(scene instanceof StageSelectScene) {
        	
        	act.runOnUiThread(new Runnable() {
            	public void run() {
            		if(act.admobView != null){
            			act.admobView.setVisibility(View.GONE);
            		}

            		if(act.mAdincubeBanner != null){
            			act.mAdincubeBanner.setVisibility(View.GONE);
            		}
            		
            		if(act.mAdincubeBannerLarge != null){
            			act.mAdincubeBannerLarge.setVisibility(View.GONE);
            		}
            		
            		if(act.admobViewInMenu != null){
            			act.admobViewInMenu.setVisibility(View.GONE);
            		}
            		
            		if(act.adlantisView != null){
            			act.adlantisView.setVisibility(View.VISIBLE);
            		}
            	}
            });        	
        	
        } else if (scene instanceof ModeSelectScene) {
        	
        	act.runOnUiThread(new Runnable() {
            	public void run() {
            		if(act.admobView != null){
            			act.admobView.setVisibility(View.GONE);
            		}

            		if(act.mAdincubeBanner != null){
            			act.mAdincubeBanner.setVisibility(View.VISIBLE);
            		}
            		
            		if(act.mAdincubeBannerLarge != null){
            			act.mAdincubeBannerLarge.setVisibility(View.GONE);
            		}
            		
            		if(act.admobViewInMenu != null){
            			act.admobViewInMenu.setVisibility(View.GONE);
            		}
            		
            		if(act.adlantisView != null){
            			act.adlantisView.setVisibility(View.GONE);
            		}
            	}
            });    
        	
        } else if (scene instanceof GameScene && scene.getChildScene() != null)
        {
        	// This is the only non-Japan branch that shows two views at once, the large AdinCube
        	// banner and adlantisView.
        	act.runOnUiThread(new Runnable() {
            	public void run() {
            		if(act.admobView != null){
            			act.admobView.setVisibility(View.GONE);
            		}

            		if(act.mAdincubeBanner != null){
            			act.mAdincubeBanner.setVisibility(View.GONE);
            		}
            		
            		if(act.mAdincubeBannerLarge != null){
            			act.mAdincubeBannerLarge.setVisibility(View.VISIBLE);
            		}
            		
            		if(act.admobViewInMenu != null){
            			act.admobViewInMenu.setVisibility(View.GONE);
            		}
            		
            		if(act.adlantisView != null){
            			act.adlantisView.setVisibility(View.VISIBLE);
            		}
            	}
            });    
        	
        } else if (scene instanceof MainMenuScene)
        {
        	act.runOnUiThread(new Runnable() {
            	public void run() {
            		if(act.admobView != null){
            			act.admobView.setVisibility(View.GONE);
            		}

            		if(act.mAdincubeBanner != null){
            			act.mAdincubeBanner.setVisibility(View.VISIBLE);
            		}
            		
            		if(act.mAdincubeBannerLarge != null){
            			act.mAdincubeBannerLarge.setVisibility(View.GONE);
            		}
            		
            		if(act.admobViewInMenu != null){
            			act.admobViewInMenu.setVisibility(View.GONE);
            		}
            		
            		if(act.adlantisView != null){
            			act.adlantisView.setVisibility(View.GONE);
            		}
            	}
            });    
        	
        } else {
        	
        	// Same fallback as the Japan-region method: an unmatched scene, a GameScene without a
        	// child scene or a null scene hides all five views this method handles.
        	act.runOnUiThread(new Runnable() {
            	public void run() {
            		
            		if(act.admobView != null){
            			act.admobView.setVisibility(View.GONE);
            		}

            		if(act.mAdincubeBanner != null){
            			act.mAdincubeBanner.setVisibility(View.GONE);
            		}
            		
            		if(act.mAdincubeBannerLarge != null){
            			act.mAdincubeBannerLarge.setVisibility(View.GONE);
            		}
            		
            		if(act.admobViewInMenu != null){
            			act.admobViewInMenu.setVisibility(View.GONE);
            		}
            		
            		if(act.adlantisView != null){
            			act.adlantisView.setVisibility(View.GONE);
            		}
            	}
            });
        	
        }
	}
	
}
