/*
 * Tests the photo adapter's day sections and selection with five photos over two days, with dates
 * read in UTC. Rows put one header before each day's photos, and the adapter maps between adapter
 * positions and photo indices. Taps on headers select a whole day, a header's selected state
 * follows its day's photos, and a pre-select listener can veto a tap.
 */
package me.velvofen.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solsator.sdk.provider.model.Photo;

import me.velvofen.view.PhotosRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PhotosAdapterTest {

    private static final long MARCH_1_2024 = 1709251200L; // a Friday, 00:00 UTC
    private TimeZone saved;
    private ArrayList<Photo> photos;
    private PhotosAdapter adapter;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        // Weekday names come from the default zone, so UTC pins Saturday and Friday; tearDown
        // restores the saved zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // newest first, as PhotoListPresenterImpl sorts them: two on Saturday, three on Friday
        photos = new ArrayList<>(Arrays.asList(
                photo("2024-03-02", MARCH_1_2024 + 86400 + 600),
                photo("2024-03-02", MARCH_1_2024 + 86400 + 300),
                photo("2024-03-01", MARCH_1_2024 + 900),
                photo("2024-03-01", MARCH_1_2024 + 600),
                photo("2024-03-01", MARCH_1_2024 + 300)));
        Application app = RuntimeEnvironment.getApplication();
        adapter = new PhotosAdapter(app, new PhotosRecyclerView(app));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    private static Photo photo(String day, long date) {
        Photo photo = new Photo();
        photo.setDay(day);
        photo.setDate(date);
        return photo;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachRunOfADayStartsASectionNamedByItsWeekday() {
        // Element 1 of the returned list holds the sections. Their first positions are photo
        // indices, so Friday starts at photo 2 and not at its header row.
        ArrayList<PhotosAdapter.Section> sections =
                (ArrayList<PhotosAdapter.Section>) PhotosAdapter.buildSections(photos).get(1);

        assertEquals(2, sections.size());
        assertEquals(0, sections.get(0).getFirstPosition());
        assertEquals("2024-03-02", sections.get(0).getDate());
        assertEquals("Saturday", sections.get(0).getWeek());
        assertEquals(2, sections.get(1).getFirstPosition());
        assertEquals("Friday", sections.get(1).getWeek());
    }

    @Test
    public void rowsInterleaveOneHeaderBeforeEachDay() {
        adapter.setPhotos(photos);

        // Five photos plus two headers give seven rows: header 0, Saturday at 1 and 2, header 3,
        // Friday at 4 to 6. Position 5 minus two headers is photo 3, and photo 3 plus two headers
        // is position 5.
        assertEquals(7, adapter.getItemCount());
        assertTrue(adapter.isSectionHeader(0));
        assertTrue(adapter.isSectionHeader(3));
        assertFalse(adapter.isSectionHeader(2));
        assertEquals(2, adapter.getSectionSize(0));
        assertEquals(3, adapter.getSectionSize(3));
        assertEquals(3, adapter.toPhotoIndex(5));
        assertEquals(5, adapter.toAdapterPosition(3));
        assertEquals(photos.get(2), adapter.getPhoto(4));
    }

    @Test
    public void headerSelectsItsWholeDayAndFollowsItsPhotos() {
        adapter.setPhotos(photos);
        // The long press on position 1 starts edit mode and selects photo 0, Saturday's first
        // photo.
        adapter.onLongPress(1);
        assertTrue(adapter.isEditMode());

        adapter.onItemClick(3);
        assertEquals(Arrays.asList(photos.get(0), photos.get(2), photos.get(3), photos.get(4)),
                adapter.getSelectedPhotos());
        // Tapping header 3 adds all of Friday; Saturday has only photo 0 selected, so its header
        // stays unselected.
        assertTrue(adapter.isSectionSelected(3));
        assertFalse(adapter.isSectionSelected(0));

        adapter.onItemClick(2);
        assertTrue(adapter.isSectionSelected(0));
        // Photo 1 completes Saturday. Dropping photo 4 at position 6 breaks Friday, which leaves
        // photos 0 to 3 selected.
        adapter.onItemClick(6);
        assertFalse(adapter.isSectionSelected(3));
        assertEquals(4, adapter.getSelectedCount());
    }

    @Test
    public void aVetoedTapLeavesTheFirstPhotoUnselected() {
        adapter.setPhotos(photos);
        adapter.setEditMode(true, true);
        // A limit of one photo, as the photo picker's listener keeps it.
        adapter.setPreSelectListener((position, editMode) -> adapter.getSelectedCount() >= 1
                && !adapter.getSelectedPhotos().contains(adapter.getPhoto(position)));

        // The listener returns true to veto a tap. Photo 1 at position 2 passes because nothing is
        // selected yet; photo 0 at position 1 is then refused because one photo is already chosen.
        adapter.onItemClick(2);
        adapter.onItemClick(1);
        assertEquals(Arrays.asList(photos.get(1)), adapter.getSelectedPhotos());
    }
}
