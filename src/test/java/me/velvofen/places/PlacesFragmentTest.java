/*
 * Builds GPS-tagged JPEGs with ExifData, imports them for a signed-in user, and checks the places
 * screens. It checks the places tab of TabsActivity and CityListActivity, how they group photos
 * into cities, and what a tap on a city starts. It also checks that a long press in CityActivity's
 * grid brings up the selection toolbar. degrees turns a decimal coordinate into the degree, minute
 * and second rationals EXIF stores, and takenAt writes them into a copy of a plain JPEG before
 * importing it. Each test has its own user under the temporary folder, stopped in tearDown.
 */
package me.velvofen.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsator.sdk.exif.ExifData;
import com.solsator.sdk.exif.ExifRational;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.album.SignedInUser;
import me.velvofen.album.TabsActivity;
import me.velvofen.view.RecyclerWithHeaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The places tab groups the photos by the city they were taken in, named by the server, and a
 * city opens on its own photos.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SignedInUser signedIn;

    @Before
    public void setUp() throws Exception {
        // start returns the user, so the call is chained onto the constructor.
        signedIn = new SignedInUser(folder.getRoot(), "pia@example.com").start();
    }

    @After
    public void tearDown() {
        signedIn.stop();
    }

    /**
     * The sign is dropped because the hemisphere goes in the REF tags. For 48.8606: whole is 48
     * and minutes is 51.636. That gives 48/1, 51/1, and round(0.636 × 6000) = 3816 over 100, i.e.
     * 38.16 seconds.
     */
    private static ExifRational[] degrees(double value) {
        value = Math.abs(value);
        int whole = (int) value;
        double minutes = (value - whole) * 60;
        return new ExifRational[]{new ExifRational(whole, 1), new ExifRational((int) minutes, 1),
                new ExifRational(Math.round((minutes - (int) minutes) * 6000), 100)};
    }

    /** A photo taken at lat, lon, as a camera with GPS writes it. */
    private void takenAt(String name, double lat, double lon) throws Exception {
        // The plain JPEG's bytes are written through the EXIF writer stream into photo, so the
        // imported file carries the GPS tags along with the image.
        File plain = SignedInUser.jpeg(folder.getRoot(), "plain-" + name);
        File photo = new File(folder.getRoot(), name);
        ExifData exif = new ExifData();
        exif.setTag(exif.buildTag(ExifData.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N"));
        exif.setTag(exif.buildTag(ExifData.TAG_GPS_LATITUDE, degrees(lat)));
        exif.setTag(exif.buildTag(ExifData.TAG_GPS_LONGITUDE_REF, lon < 0 ? "W" : "E"));
        exif.setTag(exif.buildTag(ExifData.TAG_GPS_LONGITUDE, degrees(lon)));
        // Try-with-resources closes the stream before importPhoto reads the file.
        try (OutputStream out = exif.getExifWriterStream(photo.getAbsolutePath())) {
            out.write(Files.readAllBytes(plain.toPath()));
        }
        signedIn.importPhoto(photo);
    }

    @Test
    public void photosAreGroupedUnderTheCitiesTheyWereTakenIn() throws Exception {
        // Two photos in Paris and one in Tokyo, so the groups must hold 2 and 1 photos.
        takenAt("louvre.jpg", 48.8606, 2.3376);
        takenAt("notre-dame.jpg", 48.8530, 2.3499);
        takenAt("shibuya.jpg", 35.6595, 139.7005);

        // Opens TabsActivity directly on the tab that holds the places list.
        Intent places = new Intent(signedIn.app, TabsActivity.class).putExtra("extra_tab", "2");
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, places).setup().get();
        RecyclerView list = (RecyclerView) tabs.findViewById(R.id.places_list_view);
        final PlacesAdapter cities = (PlacesAdapter) list.getAdapter();
        // The names come from the server once the tab has grouped the photos by place.
        SignedInUser.await(() -> cities.getItemCount() == 2
                && "Paris Tokyo".contains(cities.getCity(0).getCityName()));
        // The city order is not fixed, so the Paris index is looked up and Tokyo is taken as the
        // other row, 1 - paris.
        int paris = "Paris".equals(cities.getCity(0).getCityName()) ? 0 : 1;
        assertEquals("Paris", cities.getCity(paris).getCityName());
        assertEquals(2, cities.getCity(paris).getPhotoArrayList().size());
        assertEquals("Tokyo", cities.getCity(1 - paris).getCityName());
        assertEquals(1, cities.getCity(1 - paris).getPhotoArrayList().size());

        // Robolectric records the started intent instead of launching it, so CityActivity is built
        // from that intent by hand.
        list.findViewHolderForAdapterPosition(paris).itemView.performClick();
        Intent city = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
        CityActivity cityScreen = Robolectric.buildActivity(CityActivity.class, city).setup().get();
        PhotosAdapter shown = (PhotosAdapter) ((RecyclerWithHeaderView) cityScreen.findViewById(R.id.grid_view))
                .getRecyclerView().getAdapter();
        assertEquals(2, shown.getPhotoCount());

        // A long press selects a photo and brings up the selection toolbar over the city.
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper was idled first so the grid has laid out its rows.
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        RecyclerView grid = ((RecyclerWithHeaderView) cityScreen.findViewById(R.id.grid_view)).getRecyclerView();
        grid.findViewHolderForAdapterPosition(shown.toAdapterPosition(0)).itemView
                .findViewById(R.id.image_view).performLongClick();
        // A second idle lets the action mode appear before its views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        View share = cityScreen.findViewById(R.id.action_mode_share);
        // Both isShown and a height above zero are required, so the toolbar must be laid out and
        // not merely flagged visible.
        assertTrue(share.isShown() && share.getHeight() > 0);
    }

    /** The city list screen lists the cities of the photos, and a tapped city opens on its photos. */
    @Test
    public void cityListShowsThePhotosCitiesAndOpensOne() throws Exception {
        takenAt("louvre.jpg", 48.8606, 2.3376);
        takenAt("shibuya.jpg", 35.6595, 139.7005);

        CityListActivity screen = Robolectric.buildActivity(CityListActivity.class).setup().get();
        // Unlike the tab test, there is no await here. The count is read after one idle of the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.places_list_view);
        PlacesAdapter cities = (PlacesAdapter) list.getAdapter();
        assertEquals(2, cities.getItemCount());

        // The expected hash is read from whatever city sits at row 1, so this check holds in
        // either city order.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent city = shadowOf(screen).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
        assertEquals(cities.getCity(1).getCityHash(), city.getStringExtra("cityHash"));
    }
}
