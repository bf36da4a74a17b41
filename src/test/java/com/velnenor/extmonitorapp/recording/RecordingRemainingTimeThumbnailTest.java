/*
 * Contains two recording screen tests. The first reads the remaining-time label at the default
 * free space, then cuts the volume's free blocks and polls until the label turns to the low text
 * in red. The second records three frames, registers a blue first frame for the new video and
 * stops the recording. It then checks that the thumbnail shows that frame and that a tap opens a
 * viewer on the video's URI. Finally, once the row is marked trashed, a tap must open nothing and
 * hide the thumbnail.
 */
package com.velnenor.extmonitorapp.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.extmonitorapp.MonitorProFragment;
import com.velnenor.extmonitorapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

public class RecordingRemainingTimeThumbnailTest extends RecordingScreenTest {
    /**
     * Free space less the 300000 kB kept free, over the 4K 30 fps profile's 6891 kB/s, in whole minutes down to
     * tens: (28672000 - 300000) / 6891 = 4117 s, "60 min"; with 4096000 kB free, 550 s, under ten minutes in red.
     */
    @Test
    public void remainingRecordingTimeFollowsTheFreeStorage() throws Exception {
        start();
        TextView time = view(R.id.remaining_memory_value);
        assertEquals(View.VISIBLE, view(R.id.memory).getVisibility());
        assertEquals(mActivity.getString(R.string.monitor_strings_recording_remaining_memory_time_txt, 60),
                time.getText().toString());
        assertEquals(mActivity.getColor(R.color.monitor_text_color_primary), time.getCurrentTextColor());
        assertEquals(mActivity.getString(R.string.monitor_strings_settings_data_storage_internal_txt),
                view(R.id.remaining_memory_icon).getContentDescription());

        // 1000000 blocks of 4096 bytes give the 4096000 kB of the case described above.
        setFreeBlocks(1000000);
        String low = mActivity.getString(R.string.monitor_strings_recording_remaining_memory_time_low_txt);
        // Up to 30 rounds of 100 ms, about 3 s in all, each running what the main looper has
        // queued.
        for (int i = 0; i < 30 && !low.contentEquals(time.getText()); i++) {
            Thread.sleep(100); // the storage thread reports each second
            idle();
        }
        assertEquals(low, time.getText().toString());
        assertEquals(mActivity.getColor(R.color.monitor_text_color_red), time.getCurrentTextColor());
    }

    @Test
    public void lastVideoThumbnailOpensAViewer() throws Exception {
        start();
        tapRecord();
        frames(3);
        Uri video = lastVideo();
        Bitmap first = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(app(), video, 0, first); // the device's decoder's first frame
        idleFor(1000); // the shortest recording the button stops
        // A second tap on the record button stops the recording.
        tap(R.id.recording);
        // The loader is read from the fragment's private field so that its executor can be
        // awaited.
        ThumbnailLoader loader = field(fragment(), MonitorProFragment.class, "mThumbnailLoader");
        loaded(loader);
        ImageView thumbnail = view(R.id.thumbnail);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        // sameAs compares pixels, so the thumbnail must show the frame registered at time 0.
        assertTrue(first.sameAs(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()));

        tap(R.id.thumbnail);
        loaded(loader);
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // starts that come after this one.
        Intent viewer = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(video, viewer.getData());
        assertEquals("video/*", viewer.getType());
        // The flag lets the viewer app read the content URI.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // a video moved to the trash is not opened, and its thumbnail goes
        ContentValues trashed = new ContentValues();
        trashed.put(MediaStore.MediaColumns.IS_TRASHED, 1);
        // Marks the row trashed directly in the provider, through its id URI.
        mMediaStore.update(video, trashed, null, null);
        tap(R.id.thumbnail);
        loaded(loader);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(View.GONE, thumbnail.getVisibility());
    }

    /** Waits for the loader's thread, then runs what it posted to the screen. */
    private static void loaded(ThumbnailLoader loader) throws Exception {
        loader.mExecutorService.submit(() -> { }).get();
        idle();
    }
}
