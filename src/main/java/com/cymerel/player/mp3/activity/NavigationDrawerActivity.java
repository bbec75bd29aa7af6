/*
 * Base activity for screens that share a side navigation drawer, an action-bar search box and
 * rotating ad interstitials and banners. A subclass calls initLayout from its own creation step;
 * initLayout reads the Blog settings stored as JSON in preferences, applies a colour theme, builds
 * the drawer menu for the app mode, and then orders and starts loading the interstitials. Ad
 * providers report back through the AdProviderListener callbacks, which record each Interstitial's
 * state in the shared interstitials list. showLoadedInterstitial later shows the first LOADED
 * entry, and reaching SHOWED starts a reload. Banners go into bannerContainer through loadBanner,
 * which a subclass must set first, with one fallback to a second network when the first banner
 * fails.
 */
package com.cymerel.player.mp3.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.multidex.MultiDex;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.androidsx.rateme.OnRatingListener;
import com.androidsx.rateme.RateMeDialog;
import com.appnext.banners.BannerView;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.ads.AdMobProvider;
import com.cymerel.player.mp3.ads.AdProvider;
import com.cymerel.player.mp3.ads.AdProviderListener;
import com.cymerel.player.mp3.ads.AppnextProvider;
import com.cymerel.player.mp3.ads.FacebookProvider;
import com.cymerel.player.mp3.ads.NetworkType;
import com.cymerel.player.mp3.ads.StartAppProvider;
import com.cymerel.player.mp3.data.AppUtils;
import com.cymerel.player.mp3.model.Blog;
import com.cymerel.player.mp3.model.Interstitial;
import com.cymerel.player.mp3.model.InterstitialState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationDrawerActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AdProviderListener {

	/**
	 * Settings parsed from the "app_preferences" preference; replaced by an empty Blog when
	 * parsing throws.
	 */
	protected Blog blog;
	protected RelativeLayout bannerContainer;
	/**
	 * Interstitial providers, one per network. loadInterstitial replaces the field with a new
	 * provider on each load, so showLoadedInterstitial always uses the provider from the latest
	 * load for that network.
	 */
	protected AdProvider admobInterstitial;
	protected AdProvider facebookInterstitial;
	protected AdProvider startAppInterstitial;
	protected AdProvider appnextInterstitial;
	/**
	 * Banner providers holding the instance created by the latest loadBanner call for each
	 * network.
	 */
	protected AdProvider admobBanner;
	protected AdProvider facebookBanner;
	protected AdProvider startAppBanner;
	protected AdProvider appnextBanner;
	protected String pendingAction;
	ActionBarDrawerToggle drawerToggle;
	public DrawerLayout drawerLayout;
	private SearchView searchView;
	private AppUtils appUtils = new AppUtils();
	protected Typeface robotoTypeface;
	private int themeRes;
	protected boolean rateFlag;
	/**
	 * Key in the preferences file named after the app; once stored as false, showRateDialog shows
	 * nothing.
	 */
	protected String showRateKey = "show_rate";
	/**
	 * A colour resource id, not a resolved colour; it is resolved through getResources().getColor
	 * where used.
	 */
	protected int actionBarColor;
	/**
	 * Interstitials in priority order, index 0 first; rebuilt by loadInterstitialOrder and kept
	 * current by the state callbacks.
	 */
	private List<Interstitial> interstitials;
	private Map<Integer, Interstitial> interstitialsById;
	public AdProviderListener interstitialListener = null;
	/**
	 * Allows the fallback to the second banner network only once per activity instance.
	 */
	private boolean secondBannerPending = true;
	
	/**
	 * Calls super.onCreate itself, so a subclass's onCreate should go through here.
	 * interstitialPosition picks the row of the Blog's interstitial order to use. The steps are
	 * ordered: the theme is set before the layout is inflated, and the drawer and toolbar lookups
	 * need the inflated layout.
	 */
	protected void initLayout(final Bundle savedInstanceState, int layoutId, int interstitialPosition) {
        // Initializing
        super.onCreate(savedInstanceState);

        interstitialListener = this;
		
		// Loading Blog
	    java.lang.reflect.Type type = new TypeToken<Blog>(){}.getType();
	    // fromJson can return null without throwing, which is why the app mode read below is
	    // guarded by a null check.
	    final Gson gson = new Gson();
	    
		try {
	    	blog = gson.fromJson(AppUtils.loadPreference(this, "app_preferences"), type);
		} catch (Exception e) {
			blog = new Blog();
		}
		
        robotoTypeface = Typeface.createFromAsset(getAssets(), "roboto.ttf");

        String theme = AppUtils.loadPreference(getApplicationContext(), "theme");
        
        // Defaults to the orange background, so the ORANGE case and the default case do not set it
        // again.
        int actionBarImageResId = R.drawable.background_orange;
        switch (theme) {
			case "ORANGE":
				themeRes = R.style.AppThemeOrange;
		        actionBarColor = R.color.action_bar_player_color_orange;
				break;
			case "RED":
				themeRes = R.style.AppThemeRed;
		        actionBarColor = R.color.action_bar_player_color_red;
		        actionBarImageResId = R.drawable.background_red;
				break;
			case "PINK":
				themeRes = R.style.AppThemePink;
		        actionBarColor = R.color.action_bar_player_color_pink;
		        actionBarImageResId = R.drawable.background_pink;
				break;
			case "PURPLE":
				themeRes = R.style.AppThemePurple;
		        actionBarColor = R.color.action_bar_player_color_purple;
		        actionBarImageResId = R.drawable.background_purple;
				break;
			case "DARKGRAY":
				themeRes = R.style.AppThemeDarkGray;
		        actionBarColor = R.color.action_bar_player_color_gray;
		        actionBarImageResId = R.drawable.background_dark_gray;
				break;
			case "AMBER":
				themeRes = R.style.AppThemeAmber;
		        actionBarColor = R.color.action_bar_player_color_amber;
		        actionBarImageResId = R.drawable.background_amber;
				break;
			case "INDIGO":
				themeRes = R.style.AppThemeIndigo;
		        actionBarColor = R.color.action_bar_player_color_indigo;
		        actionBarImageResId = R.drawable.background_indigo;
				break;
			case "GREENSEA":
				themeRes = R.style.AppThemeGreenSea;
				actionBarColor = R.color.action_bar_player_color_green_sea;
		        actionBarImageResId = R.drawable.background_green_sea;
				break;
			case "BLUEGRAY":
				themeRes = R.style.AppThemeBlueGray;
		        actionBarColor = R.color.action_bar_player_color_blue_gray;
		        actionBarImageResId = R.drawable.background_bluegray;
				break;
			default:
				themeRes = R.style.AppThemeOrange;
		        actionBarColor = R.color.action_bar_player_color_orange;
				break;
		}
        
        // Must come before setContentView, or the inflated views would not pick up the theme's
        // attributes.
        setTheme(themeRes);

        setContentView(layoutId);
        
        // Set Color Status Bar 
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    	    Window window = getWindow();
    	    // clear FLAG_TRANSLUCENT_STATUS flag:
    	    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    	    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    	    // finally change the color
    	    window.setStatusBarColor(getResources().getColor(actionBarColor));
    	}
        
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		final NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
		
		View headerLayout = navigationView.inflateHeaderView(R.layout.header_navview);
		ImageView imageViewHeaderBackground = (ImageView) headerLayout.findViewById(R.id.ivHeaderBackground);
		// The drawer header background follows the chosen theme, e.g. "RED" gives background_red.
		imageViewHeaderBackground.setBackgroundResource(actionBarImageResId);

		// Any app mode other than "D", including the "P" default, gets the player menu.
		String appMode = "P";
		if (blog != null) {
			appMode = blog.getAppMode();
		}
		
        if (!appMode.equals("D")) {
			navigationView.inflateMenu(R.menu.menu_player);
		
           	// Listener of the NavitationView
           	navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

    			@Override
    			public boolean onNavigationItemSelected(MenuItem menuItem) {
    				switch (menuItem.getItemId()) {
    				case R.id.menu_section_home:
    					appUtils.openMainActivity(getApplicationContext());
    					break;
    				case R.id.menu_section_playlist:
    					Intent intentSectionPlaylist = new Intent(getApplicationContext(), PlaylistsActivity.class);
    					startActivity(intentSectionPlaylist);
    					break;
    				case R.id.menu_section_favourites:
    					Intent intentSectionFavs = new Intent(getApplicationContext(), FavsListActivity.class);
    					startActivity(intentSectionFavs);
    					break;
    				case R.id.menu_seccion_settings:
    					appUtils.openSettingsActivity(getApplicationContext());
    					break;
    				default:
    					break;
    				}

    				drawerLayout.closeDrawers();
    				return true;
    			}
           		
           	});
        } else { // Downloader
        	// The downloader menu reuses the menu_section_favourites id, but here it opens the
        	// active downloads screen.
        	navigationView.inflateMenu(R.menu.menu_downloader);
        	
	       	// Listener of the NavitationView
           	navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

    			@Override
    			public boolean onNavigationItemSelected(MenuItem menuItem) {
    				switch (menuItem.getItemId()) {
    				case R.id.menu_section_home:
    					appUtils.openMainActivity(getApplicationContext());
    					break;
    				case R.id.menu_section_favourites:
    					Intent intentSectionFavs = new Intent(getApplicationContext(), ActiveDownloadsActivity.class);
    					startActivity(intentSectionFavs);
    					break;
    				case R.id.menu_seccion_my_music:
    					appUtils.openFileExplorerActivity(getApplicationContext());
    					break;
    				case R.id.menu_seccion_settings:
    					appUtils.openSettingsActivity(getApplicationContext());
    					break;
    				default:
    					break;
    				}

    				drawerLayout.closeDrawers();
    				return true;
    			}
           		
           	});
        }
        
		
 
       // Init AppBar and the Drawer toggle
       Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
       setSupportActionBar(toolbar);
       
  	    toolbar.setNavigationIcon(R.drawable.ic_drawer);
       
       // Opening or closing the drawer invalidates the options menu so onCreateOptionsMenu
       // rebuilds the search view; any exception from that call is ignored.
       drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
           @Override
           public void onDrawerClosed(View view) {
               try {
            	   invalidateOptionsMenu();
               } catch(Exception e) {            	   
               }
           }
           @Override
           public void onDrawerOpened(View drawerView) {
               try {
            	   invalidateOptionsMenu();
               } catch(Exception e) {            	   
               }
           }
       };

       // Makes the toggle icon match the drawer's current open or closed state; onPostCreate
       // repeats this after the state has been restored.
       drawerToggle.syncState();

       drawerLayout.setDrawerListener(drawerToggle);
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       getSupportActionBar().setHomeButtonEnabled(true);
       // Replaces the default up arrow with a menu icon, so the home button reads as a drawer
       // opener.
       getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
       
       // Ordering the interstitials
       loadInterstitialOrder(interstitialPosition);
       
       // Loading every interstitial configured
       for (Interstitial interstitial : interstitials) {
    	   loadInterstitial(interstitial);
       }
    }

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // drawerToggle is null when a subclass never called initLayout.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sync the state of the drawer when changes occur in the device
        // configuration (For example when a keyboard is open in landscape
        // mode)
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The search view is shown expanded rather than as an icon, and this activity receives its
     * query events.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    getMenuInflater().inflate(R.menu.menu_action_bar, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setIconifiedByDefault( false );
        searchView.setOnQueryTextListener(this);

	    return super.onCreateOptionsMenu(menu);
    }
		
	@Override
	public boolean onQueryTextChange(String text) {
		// Returning false leaves text changes to the default handling; searches run only on
		// submit.
		return false;
	}

	/**
	 * Spaces become hyphens before the query is passed under "parametros", e.g. "new song" becomes
	 * "new-song". CLEAR_TOP plus finish() keeps this screen off the back stack. Without a network
	 * connection a toast is shown and the user stays here. Returning false lets the search view
	 * apply its default submit handling.
	 */
	@Override
	public boolean onQueryTextSubmit(String text) {
		if(AppUtils.isNetworkAvailable(getApplicationContext())){
			Bundle bundle = new Bundle();
			bundle.putString("parametros", text.replaceAll(" ", "-"));
			Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}else{
			//no hay conexion
			Toast.makeText(getApplicationContext(), getString(R.string.connectNetwork), Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	
	/**
	 * Request and result codes are ignored; returning from any started activity only drops focus
	 * from the search box.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (searchView != null) {
			searchView.clearFocus();
		}
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// MultiDex must be installed once the base context is attached, before classes from
		// secondary dex files are loaded.
		MultiDex.install(this);
	}

	/**
	 * The flag is read on every call, so the dialog appears each time until a rating stores false.
	 * Only the HIGH_RATING_WENT_TO_GOOGLE_PLAY action stores it; other rating actions leave the
	 * dialog enabled. The editor is created up front so the listener can write through it later.
	 */
	protected void showRateDialog() {
		SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		boolean showRate = prefs.getBoolean(showRateKey, true);
		
		if (showRate) {
            try {
                RateMeDialog.Builder ra = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name));
                ra.setHeaderBackgroundColor(getResources().getColor(R.color.action_bar_player_color_indigo))
                    .setHeaderTextColor(getResources().getColor(R.color.white))
                    .setBodyTextColor(getResources().getColor(R.color.black))
                    .setRateButtonBackgroundColor(getResources().getColor(R.color.action_bar_player_color_dark_indigo))
                    .setRateButtonPressedBackgroundColor(getResources().getColor(R.color.action_bar_player_color_indigo))
                    .setShowShareButton(true)
                    .showAppIcon(R.drawable.icon_launcher)
                    .setOnRatingListener(new OnRatingListener() {
                        @Override
                        public void onRating(RatingAction action, float rating) {
                            // Compares the action with the enum constant to decide whether to
                            // store the flag as false.
                            if (action.equals(RatingAction.HIGH_RATING_WENT_TO_GOOGLE_PLAY)) {
                                editor.putBoolean(showRateKey, false);
                                editor.apply();
                            }
                        }

                        // The listener type is Parcelable; this one reports no special contents
                        // and writes nothing when parcelled.
                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel parcel, int i) {

                        }
                    })
                    .build()
                    .show(getFragmentManager(), "plain-dialog");
            } catch (Exception e) {
                // Any failure while building or showing the dialog is logged and otherwise
                // ignored.
                Log.e("BASE_ACTIVITY", e.getMessage());
            }
		}

	}

	/**
	 * The six callbacks map provider events to states: loaded to LOADED, displayed to SHOWED,
	 * failed to FAILED, closed to CLOSED, clicked to OPENED, and not loaded in time back to INIT.
	 * Each then stores the entry through updateInterstitialState.
	 */
	@Override
	public void onInterstitialLoaded(Interstitial interstitial) {
		interstitial.setState(InterstitialState.LOADED);
		updateInterstitialState(interstitial);
		
		Log.d("On Interstitial Loaded", "INTERSTITIAL LOADED " + interstitial.getNetworkType() + " - " + 
				interstitial.getState().getInsterstitialState());
	}

	/**
	 * The first failure loads the Blog's second banner network. After that the flag is false, so a
	 * failure of the fallback banner, or any later failure, only clears the flag again.
	 */
	@Override
	public void onBannerFailed() {
		if (secondBannerPending) {
			loadBanner(blog.getSecondBannerNetwork(), blog.getSecondBannerPlacementId());
		}
		secondBannerPending = false;
	}

	@Override
	public void onInterstitialDisplayed(Interstitial interstitial) {
		interstitial.setState(InterstitialState.SHOWED);
		updateInterstitialState(interstitial);
		
		Log.d("On Interstitial Showed", "INTERSTITIAL SHOWED " + interstitial.getNetworkType() + " - " + 
				interstitial.getState().getInsterstitialState());		
	}

	@Override
	public void onInterstitialFailed(Interstitial interstitial) {
		interstitial.setState(InterstitialState.FAILED);
		updateInterstitialState(interstitial);
		
		Log.d("On Interstitial Failed", "INTERSTITIAL FAILED " + interstitial.getNetworkType() + " - " + 
				interstitial.getState().getInsterstitialState());		
	}

	@Override
	public void onInterstitialClosed(Interstitial interstitial) {
		interstitial.setState(InterstitialState.CLOSED);
		updateInterstitialState(interstitial);
		
		Log.d("On Interstitial Closed", "INTERSTITIAL CLOSED " + interstitial.getNetworkType() + " - " + 
				interstitial.getState().getInsterstitialState());		
	}

	@Override
	public void onInterstitialUnavailable(Interstitial interstitial) {
		interstitial.setState(InterstitialState.INIT);
		updateInterstitialState(interstitial);
		
		Log.d("On Interstitial OutTime", "INTERSTITIAL NOT LOADED IN TIME " + interstitial.getNetworkType() + " - " + 
				interstitial.getState().getInsterstitialState());		
	}

	@Override
	public void onInterstitialClicked(Interstitial interstitial) {
		interstitial.setState(InterstitialState.OPENED);
		updateInterstitialState(interstitial);
		
		Log.d("On Interstitial Clicked", "INTERSTITIAL CLICKED " + interstitial.getNetworkType() + " - " + 
				interstitial.getState().getInsterstitialState());		
	}	
	
	/**
	 * The list position is found with indexOf, which relies on Interstitial's equals. Only SHOWED
	 * starts a new load, so the next show has a fresh ad. Other states wait where they are.
	 */
	private void updateInterstitialState(Interstitial interstitial) {
		// 	We update the interstitial to the list
		int pos = interstitials.indexOf(interstitial);
		interstitials.set(pos, interstitial);
		
		if (interstitial.getState().equals(InterstitialState.SHOWED)) {
			// We reload the interstitial
			loadInterstitial(interstitial);
		}
	}
	
	/**
	 * A network name that matches no NetworkType constant becomes DUMMY, which loads nothing. The
	 * entry's state is left unchanged in that case.
	 */
	protected void loadInterstitial(Interstitial interstitial) {
		// Getting the network type
		NetworkType networkType;
		try {
			networkType = NetworkType.valueOf(interstitial.getNetworkType());
		} catch (IllegalArgumentException iae) {
			networkType = NetworkType.DUMMY;
		}
		
		Log.d("LOADING INTERSTITIAL", "Loading " + interstitial.getNetworkType() + " - " + interstitial.getState().getInsterstitialState());
		// Loading the interstitial
		switch (networkType) {
		case ADMOB:
			// Each load creates a fresh provider with this activity as listener, replacing any
			// earlier ADMOB provider.
			admobInterstitial = new AdMobProvider();
			admobInterstitial.listener = this;
			admobInterstitial.loadInterstitial(this, interstitial);
			break;
		case STARTAPP:
			startAppInterstitial = new StartAppProvider();
			startAppInterstitial.listener = this;
			startAppInterstitial.loadInterstitial(this, interstitial);
			break;
		case FACEBOOK:
			facebookInterstitial = new FacebookProvider();
			facebookInterstitial.listener = this;
			facebookInterstitial.loadInterstitial(this, interstitial);
			break;
		case APPNEXT:
			appnextInterstitial = new AppnextProvider();
			appnextInterstitial.listener = this;
			appnextInterstitial.loadInterstitial(this, interstitial);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the shown entry, or null when nothing is LOADED. The first LOADED entry in list
	 * order wins, e.g. with order [FAILED, LOADED, LOADED] the second entry is shown. A LOADED
	 * entry whose network is not one of the four ends the search with null.
	 */
	protected Interstitial showLoadedInterstitial() {
				
		// Show the first to be LOADED in position order (the less value, the higher priority)
		for (Interstitial interstitial : interstitials) {
			if (interstitial.getState().equals(InterstitialState.LOADED)) {
				NetworkType networkType = NetworkType.valueOf(interstitial.getNetworkType());
				switch (networkType) {
				case ADMOB:
					admobInterstitial.showInterstitial(interstitial);
					return interstitial;
				case STARTAPP:
					startAppInterstitial.showInterstitial(interstitial);
					return interstitial;
				case FACEBOOK:
					facebookInterstitial.showInterstitial(interstitial);
					return interstitial;
				case APPNEXT:
					appnextInterstitial.showInterstitial(interstitial);
					return interstitial;
				default:
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Uses the same name-to-network mapping as loadInterstitial. An unknown name adds no view and
	 * does not trigger the banner fallback from here.
	 */
	protected void loadBanner(String networkName, String placementId) {
		// Getting the network type
		NetworkType networkType;
		try {
			networkType = NetworkType.valueOf(networkName);
		} catch (IllegalArgumentException iae) {
			networkType = NetworkType.DUMMY;
		}

		switch(networkType) {
			case ADMOB:
				admobBanner = new AdMobProvider();
				admobBanner.listener = this;
				com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) admobBanner.createBannerView(this, placementId);
				// Only the ADMOB branch issues a load request here. It is built with a registered
				// test device.
				AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
				
				adView.loadAd(adRequest);
				bannerContainer.addView(adView);
				break;
			case STARTAPP:
				startAppBanner = new StartAppProvider();
				startAppBanner.listener = this;
				View startAppBannerView = startAppBanner.createBannerView(this, placementId);
				bannerContainer.addView(startAppBannerView);
				break;
			case FACEBOOK:
				facebookBanner = new FacebookProvider();
				facebookBanner.listener = this;
				AdView fbBannerView = (AdView) facebookBanner.createBannerView(this, placementId);
				bannerContainer.addView(fbBannerView);
				break;
			case APPNEXT:
				appnextBanner = new AppnextProvider();
				appnextBanner.listener = this;
				BannerView appnextBannerView = (BannerView) appnextBanner.createBannerView(this, placementId);
				bannerContainer.addView(appnextBannerView);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Builds the priority list from one row of the Blog's interstitial order. A row index past the
	 * end falls back to row 0, e.g. 3 rows and order 5 uses row 0. An id with no matching
	 * interstitial is skipped.
	 */
	private void loadInterstitialOrder(int order) {
		// Both collections are rebuilt on each call, so an earlier order is discarded.
		interstitialsById = new HashMap<Integer, Interstitial>();
		interstitials = new ArrayList<Interstitial>();
		try {

			for (Interstitial interstitial : blog.getInterstitials()) {
				interstitialsById.put(interstitial.getId(), interstitial);
			}
			
			order = (order >= blog.getInterstitialOrder().length)?0:order;
			// Get the order of the interstitials for this position
			int interstitialOrder[] = blog.getInterstitialOrder()[order];
			
			// The row's ids set the priority. An id listed twice adds the same entry twice, and
			// indexOf in updateInterstitialState then finds the first occurrence.
			for (Integer interstitialId : interstitialOrder) {
				if (interstitialsById.containsKey(interstitialId))
					interstitials.add(interstitialsById.get(interstitialId));
			}
		} catch (IndexOutOfBoundsException e) {
			Log.e("ACTIVITY", "Add at least one interstitialOrder");
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

}
