/*
 * Builds the main screen, opens or restores the selected section, and starts the AppLovin and
 * MoPub SDKs. Their init listeners call back into this activity, and onAdsInitialized then loads
 * interstitials from three ad networks. showSection is the only path that swaps sections: it
 * records the index, sets the title from SECTION_TITLES and replaces the container fragment.
 * Toolbar taps are throttled by actionPending and two MainActivityRunnable posts on the
 * main-thread handler.
 */
package feed.reader.app.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.congoactualite.R;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.InterstitialAd;
import feed.reader.app.ui.enums.Theme;
import com.google.android.material.appbar.AppBarLayout;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

import app.entrylist.ContactDeveloperDialog;
import app.entrylist.EntryListFragment;
import app.entrylist.EntrySearchFragment;
import app.entrylist.FeedSettingsFragment;
import app.entrylist.RadioFragment;
import app.entrylist.ThemeDialogFragment;
import app.entrylist.YoutubeListFragment;
import app.helpers.AdHelper;
import app.helpers.PreferenceUtils;
import app.ui.support.AppLovinInitListener;
import app.ui.support.MainActivityRunnable;
import app.ui.support.MainDialogClickListener;
import app.ui.support.MopubInitListener;
import app.ui.support.PreferenceChangeListener;
import config.AdConfig;

/**
 * The launcher: a toolbar with the section tabs, the top and bottom banner slots and one section
 * at a time (tag "frag" + index: 0 news, 1 bookmarks, 2 search, 3 YouTube, 4 radio). The options
 * menu reaches the sections and the dialogs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * onAdsInitialized sets the three interstitials, one object per ad network, and each stays
     * null until then.
     */
    public MaxInterstitialAd maxInterstitialAd;
    public InterstitialAd facebookInterstitialAd;
    public com.google.android.gms.ads.interstitial.InterstitialAd adMobInterstitialAd;
    public MaxAdView topBannerAdView;
    public MaxAdView bottomBannerAdView;
    public ViewGroup topBannerContainer;
    public ViewGroup bottomBannerContainer;
    public AppBarLayout appBarLayout;
    // set while a toolbar tap is handled; MainActivityRunnable mode 0 clears it
    public boolean actionPending;
    /**
     * The handler is bound to the main looper, so the posted runnables run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Theme.style(PreferenceUtils.getSelectedTheme(this)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appBarLayout = findViewById(R.id.appBarLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // a tap on the toolbar scrolls the visible list to the top and shows the whole app bar
        toolbar.setOnClickListener(v -> {
            // Taps in the 500 ms after an accepted tap are ignored, because the flag stays set
            // until the delayed mode-0 runnable clears it.
            if (actionPending) return;
            actionPending = true;
            // The list state is saved before the mode-1 runnable is posted.
            PreferenceUtils.saveListState(this);
            handler.post(new MainActivityRunnable(this, 1));
            handler.postDelayed(new MainActivityRunnable(this, 0), 500L);
        });
        PreferenceUtils.registerPreferenceListener(this, prefsListener);
        if (savedInstanceState == null) {
            // The stored index picks the first section, and showSection writes it back.
            showSection(PreferenceUtils.getSelectedFragmentIndex(this));
        } else {
            // re-created (a theme change): the restored section keeps its title
            setTitles(getString(SECTION_TITLES[PreferenceUtils.getSelectedFragmentIndex(this)]), null);
        }

        // Both SDK inits start on every onCreate, and their listeners receive this activity.
        AppLovinSdk.getInstance(this).initializeSdk(new AppLovinInitListener(this));
        MoPub.initializeSdk(this, new SdkConfiguration.Builder(AdConfig.getBannerAdUnitId()).build(),
                new MopubInitListener(this));
    }

    @Override
    protected void onDestroy() {
        PreferenceUtils.unregisterPreferenceListener(this, prefsListener);
        super.onDestroy();
    }

    /**
     * Called by AppLovinInitListener once the banners are set up, and again on each return to this
     * screen: the interstitials load unless one was shown within the frequency cap.
     */
    public void onAdsInitialized() {
        // Nothing loads while the frequency cap is in force.
        if (!AdHelper.shouldShowInterstitial(this)) return;
        // A MAX interstitial that is already loaded is kept; a new one is made and loaded only
        // when none exists or the current one is not ready.
        if (maxInterstitialAd == null || !maxInterstitialAd.isReady()) {
            maxInterstitialAd = new MaxInterstitialAd(AdConfig.getInterstitialAdUnitId(), this);
            maxInterstitialAd.loadAd();
        }
        // The Facebook object is made once and reloaded through AdHelper on every call. The AdMob
        // one is replaced each time by whatever AdHelper.loadInterstitial returns.
        if (facebookInterstitialAd == null) {
            facebookInterstitialAd = new InterstitialAd(this, AdConfig.getInterstitialAdUnitId());
        }
        AdHelper.loadFacebookInterstitial(this, facebookInterstitialAd);
        adMobInterstitialAd = AdHelper.loadInterstitial(this, AdConfig.getInterstitialAdUnitId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // facebookInterstitialAd is set only after onAdsInitialized has passed the cap check once,
        // so resumes before that load nothing.
        if (facebookInterstitialAd != null) onAdsInitialized();
    }

    public void setTitles(String title, String subtitle) {
        // Without an action bar nothing changes.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    /** The entry list on screen: the bookmarks section, or the news section's current tab. */
    public EntryListFragment getEntryListFragment() {
        // This looks at whatever fragment is in R.id.container, regardless of its tag.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof FeedSettingsFragment) {
            FeedSettingsFragment pager = (FeedSettingsFragment) fragment;
            // It returns null before the pager's view exists or while the pager has no pages.
            if (pager.viewPager == null || pager.pagerAdapter.getCount() == 0) return null;
            // The adapter's item at the pager's current position stands for the visible tab.
            fragment = pager.pagerAdapter.getItem(pager.viewPager.getCurrentItem());
        }
        return fragment instanceof EntryListFragment ? (EntryListFragment) fragment : null;
    }

    /** The title of each section, by its index. */
    private static final int[] SECTION_TITLES = {R.string.app_name, R.string.nav_drawer_bookmarks,
            R.string.nav_drawer_search, R.string.nav_drawer_youtube, R.string.nav_drawer_radio};

    public void showSection(int index) {
        Fragment fragment;
        switch (index) {
            case 1:
                fragment = EntryListFragment.newInstance(2, 0, false);
                break;
            case 2:
                fragment = new EntrySearchFragment();
                break;
            case 3:
                fragment = new YoutubeListFragment();
                break;
            case 4:
                fragment = new RadioFragment();
                break;
            default:
                // Any index outside 1 to 4 lands here and becomes 0, so only 0 to 4 is ever stored
                // and SECTION_TITLES lookups, including the one on re-creation, stay in range. For
                // example, showSection(7) opens news and saves 0.
                index = 0;
                fragment = new FeedSettingsFragment();
                Bundle args = new Bundle();
                // The news section receives position 1 in its arguments.
                args.putInt("position", 1);
                fragment.setArguments(args);
        }
        PreferenceUtils.setSelectedFragmentIndex(this, index);
        setTitles(getString(SECTION_TITLES[index]), null);
        // the news and YouTube sections show the shared tab strip themselves; the others have none
        findViewById(R.id.tabs).setVisibility(View.GONE);
        // commit only schedules the swap, so the new fragment is not attached when this method
        // returns, and getEntryListFragment may still see the old one right after.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, "frag" + index).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Section items go through showSection, dialogs are shown under their own tags, and
        // settings opens its own activity.
        if (id == R.id.nav_all_items) {
            showSection(0);
        } else if (id == R.id.nav_bookmarks) {
            showSection(1);
        } else if (id == R.id.nav_search) {
            showSection(2);
        } else if (id == R.id.nav_youtube) {
            showSection(3);
        } else if (id == R.id.nav_radio) {
            showSection(4);
        } else if (id == R.id.nav_themes) {
            new ThemeDialogFragment().show(getSupportFragmentManager(), "themeDialog");
        } else if (id == R.id.nav_feedback) {
            new ContactDeveloperDialog().show(getSupportFragmentManager(), "contactDeveloperDialog");
        } else if (id == R.id.nav_call) {
            showContactList(R.array.contact_phones, 0);
        } else if (id == R.id.nav_mail) {
            showContactList(R.array.contact_emails, 1);
        } else if (id == R.id.nav_settings) {
            startActivity(new android.content.Intent(this, SettingsActivity.class));
        } else {
            // Other items, such as home, get the default handling and its result.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Mode 0 titles the list as calls and any other value as mail. MainDialogClickListener gets
     * the same items and mode so it can act on the chosen entry.
     */
    public void showContactList(int arrayId, int mode) {
        String[] items = getResources().getStringArray(arrayId);
        new AlertDialog.Builder(this)
                .setTitle(mode == 0 ? R.string.nav_drawer_call : R.string.nav_drawer_mail)
                .setItems(items, new MainDialogClickListener(this, items, mode))
                .show();
    }
}
