/*
 * Shows one station, chosen by stationId, with its name, genre and logo, plus a play state worked
 * out from a station id kept in the default shared preferences. updatePlayState stores a change in
 * that id, and updateStationView redraws the labels from the fields.
 */
package app.entrylist;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.congoactualite.R;
import com.squareup.picasso.Picasso;

import org.y20k.transistor.RadioPlayerService;

import model.Station;

/**
 * The radio section: shows the station and its play state. A tap on the station opens its dialog,
 * a tap on the play control starts or stops it (StationClickListener kinds 0 and 1).
 */
public class RadioFragment extends Fragment {

    public Station station;
    public int stationId;
    // id of the station the player service plays, -1 when none; kept in the preferences so a new
    // screen knows it
    public int playingStationId;
    public boolean playing;
    public RadioPlayerService playerService = new RadioPlayerService();
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_radio, container, false);
        station = Station.get(getActivity(), stationId);
        // The stored id outlives this screen; -1 means no station plays.
        playingStationId = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getInt("radio_playing_station_id", -1);
        // This is true whenever any station plays, not only this one; updateStationView narrows it
        // down.
        playing = playingStationId != -1;
        rootView.findViewById(R.id.station_info).setOnClickListener(new StationClickListener(this, 0));
        rootView.findViewById(R.id.play_button).setOnClickListener(new StationClickListener(this, 1));
        // The placeholder shows until the logo has loaded.
        Picasso.get().load(station.imageUrl).placeholder(R.drawable.radio_tower)
                .into((ImageView) rootView.findViewById(R.id.station_icon));
        updateStationView(getActivity());
        return rootView;
    }

    /** Records whether this station now plays. */
    public void updatePlayState(Context context) {
        // Example: stationId 5 with playing true stores 5. With playing false it stores -1,
        // whatever station was stored before.
        playingStationId = playing ? stationId : -1;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("radio_playing_station_id", playingStationId).apply();
    }

    /**
     * Reads rootView and station, so it only works after onCreateView has set them.
     */
    public void updateStationView(Context context) {
        // Example: a stored id of 3 and a stationId of 5 give playing true but onAir false, so
        // this screen shows stopped and offers play.
        boolean onAir = playing && playingStationId == stationId;
        ((TextView) rootView.findViewById(R.id.station_name)).setText(station.name);
        ((TextView) rootView.findViewById(R.id.station_genre)).setText(station.genre);
        ((TextView) rootView.findViewById(R.id.station_state)).setText(
                context.getString(onAir ? R.string.radio_state_playing : R.string.radio_state_stopped));
        ((Button) rootView.findViewById(R.id.play_button)).setText(
                context.getString(onAir ? R.string.radio_stop : R.string.radio_play));
    }
}
