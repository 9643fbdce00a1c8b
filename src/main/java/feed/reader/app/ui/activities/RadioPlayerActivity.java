/*
 * Shows one radio station's name, genre and image and lets the user step the volume up or down.
 * onCreate applies the stored theme, inflates the layout, looks up the station from the STATION_ID
 * extra and binds it to the views. Both volume buttons share the activity as their click listener,
 * and onClick tells them apart by view id.
 */
package feed.reader.app.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.congoactualite.R;
import feed.reader.app.ui.enums.Theme;
import com.squareup.picasso.Picasso;

import app.helpers.PreferenceUtils;
import app.helpers.VolumeHelper;
import model.Station;

/**
 * The player screen the radio notification opens (action SHOW_PLAYER, extra STATION_ID): the
 * station and the volume control. Its parent in the manifest is MainActivity.
 */
public class RadioPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    public Station station;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the views would
        // inflate with the manifest's theme.
        setTheme(Theme.style(PreferenceUtils.getSelectedTheme(this)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_player);
        // With no extra the id falls back to 0, which is the first entry of the station arrays.
        station = Station.get(this, getIntent().getIntExtra("STATION_ID", 0));
        ((TextView) findViewById(R.id.station_name)).setText(station.name);
        ((TextView) findViewById(R.id.station_genre)).setText(station.genre);
        Picasso.get().load(station.imageUrl).placeholder(R.drawable.radio_tower)
                .into((ImageView) findViewById(R.id.station_icon));
        findViewById(R.id.volume_down).setOnClickListener(this);
        findViewById(R.id.volume_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on volume_up, here only volume_down, counts as a step down.
        VolumeHelper.adjustVolume(this, v.getId() == R.id.volume_up, true);
    }
}
