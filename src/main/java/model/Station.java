/*
 * Builds a Station by reading the same index from four parallel string-array resources. The arrays
 * must keep the same length and order, since entry i of each describes station i.
 */
package model;

import android.content.Context;
import android.content.res.Resources;

import com.app.congoactualite.R;

/**
 * A radio station. The app's stations are the parallel string arrays radio_station_*; a station's
 * id is its index there.
 */
public class Station {
    public String name;
    public String genre;
    public String streamUri;
    public String imageUrl;

    /** The station at index id of the radio_station_* arrays. */
    public static Station get(Context context, int id) {
        Resources res = context.getResources();
        Station station = new Station();
        // An id at or past an array's length throws ArrayIndexOutOfBoundsException, and every call
        // reloads all four arrays from resources.
        station.name = res.getStringArray(R.array.radio_station_names)[id];
        station.genre = res.getStringArray(R.array.radio_station_genres)[id];
        station.streamUri = res.getStringArray(R.array.radio_station_stream_uris)[id];
        station.imageUrl = res.getStringArray(R.array.radio_station_image_urls)[id];
        return station;
    }
}
