/*
 * Shares the entry detail layout and the theme step with EntryDetailActivity, but hosts an
 * EntryPagerFragment and a MaxAdView banner. The banner's callbacks go to EntryDetailAdListener,
 * which receives this activity, and the public fields are there for other code to use.
 */
package feed.reader.app.ui.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.app.congoactualite.R;
import com.applovin.mediation.ads.MaxAdView;
import feed.reader.app.ui.enums.Theme;

import app.entrylist.EntryPagerFragment;
import app.helpers.PreferenceUtils;
import app.ui.support.EntryDetailAdListener;
import config.AdConfig;

/**
 * The entry pager screen: swipes through the entries of the list it was opened from, with the
 * "n/N" position as the action bar's subtitle and a banner at the bottom.
 */
public class EntryDetailsActivity extends AppCompatActivity {
    public ActionBar actionBar;
    public String subtitle;
    public boolean finishOnAdClose;
    public ViewGroup bannerLayout;
    public MaxAdView bannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the layout inflates with it.
        setTheme(Theme.style(PreferenceUtils.getSelectedTheme(this)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // After re-creation the restored pager is reused; a new one is added only on a fresh
        // start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new EntryPagerFragment(), "EntryPagerFragment").commit();
        }
        bannerLayout = findViewById(R.id.bannerLayout);
        // The banner is created and starts loading on every onCreate, re-creation included, with
        // the unit id from AdConfig.
        bannerAdView = new MaxAdView(AdConfig.getBannerAdUnitId(), this);
        bannerAdView.setListener(new EntryDetailAdListener(this));
        bannerAdView.loadAd();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
