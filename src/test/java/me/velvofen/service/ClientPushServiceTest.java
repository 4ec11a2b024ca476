/*
 * Checks the backup reminder that the push service posts for intent type 2. The test moves the
 * default time zone so that local time is 15 o'clock, installs four photos with chosen
 * modification times, runs onHandleIntent directly and reads the notification's title. tearDown
 * restores the original zone and stops the cloud account.
 */
package me.velvofen.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import me.velvofen.R;
import me.velvofen.roll.CloudAccount;
import me.velvofen.roll.DeviceMediaStore;
import me.velvofen.sdcard.CardWifi;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientPushServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captured when the test object is built, so tearDown can restore the default zone after the
     * test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private CloudAccount account;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        if (account != null) account.stop();
    }

    /** A photo taken at the given hour of today, or of yesterday at a negative one. */
    private File shot(int hour) throws Exception {
        Calendar at = Calendar.getInstance();
        // A negative hour moves to the previous day and uses its absolute value, so -20 means
        // yesterday at 20:00; minutes and seconds stay those of the current time.
        at.add(Calendar.DAY_OF_MONTH, hour < 0 ? -1 : 0);
        at.set(Calendar.HOUR_OF_DAY, Math.abs(hour));
        File file = CardWifi.jpeg(tmp.getRoot(), "IMG_" + hour + ".jpg");
        file.setLastModified(at.getTimeInMillis());
        return file;
    }

    /** The daily backup reminder in the afternoon counts all of today's photos, the morning's too. */
    @Test
    public void theAfternoonReminderCountsTodaysPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account = new CloudAccount(tmp.newFolder("server"), "reminded@example.com");
        // Here it is 15 o'clock, on the app's clock too.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        // Example: if it is 9 o'clock in UTC, the offset is 6 and the zone becomes GMT+06:00, so
        // local time reads 15.
        int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Keeps the offset within -12 to +14 hours: a raw +16 becomes -8 and -13 becomes +11. The
        // %+03d format then yields strings such as "+06" or "-08".
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        // The photos at 1, 11 and 14 o'clock are today's and earlier than 15 o'clock; the one from
        // yesterday evening is not today's, so the title expects 3.
        DeviceMediaStore.install(shot(1), shot(11), shot(14), shot(-20));

        // What the daily alarm of VelvofenLauncher.registerPush starts.
        ClientPushService service = Robolectric.buildService(ClientPushService.class).create().get();
        service.onHandleIntent(new Intent(app, ClientPushService.class).putExtra("type", 2));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getNotification(12035);
        assertEquals(app.getString(R.string.push_title_not_backup, 3),
                reminder.extras.getString(Notification.EXTRA_TITLE));
    }
}
