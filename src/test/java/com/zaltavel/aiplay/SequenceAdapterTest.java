/*
 * Binds SequenceAdapter to a RecyclerView holding two history entries. It checks that each row
 * shows the title, the time and a score with two decimals, that the cover image is fetched from
 * the Backend server, and that a click on a row reports its position. The cover PNG is written
 * into Backend.images() before the rows bind. Host.until is used to wait for the rows and the
 * image, because layout and image loading finish asynchronously.
 */
package com.zaltavel.aiplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.zaltavel.aiplay.sequence.SequenceAdapter;
import com.zaltavel.aiplay.sequence.SequenceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SequenceAdapterTest {

    @Test
    public void rowsShowTheHistoryAndAnswerClicks() throws Exception {
        // The server's requested() gives the paths asked of it, which the image check reads at the
        // end.
        BackendServer server = Backend.server();
        try (FileOutputStream cover = new FileOutputStream(new File(Backend.images(), "cover.png"))) {
            // A blank 120×120 bitmap saved as PNG gives the loader a decodable cover.
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, cover);
        }
        Activity activity = Robolectric.setupActivity(Activity.class);
        // a device creates the manifest's providers, Picasso's among them, when the app starts
        activity.getContentResolver().acquireContentProviderClient("com.zaltavel.aiplay.com.squareup.picasso").close();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SequenceAdapter adapter = new SequenceAdapter(activity, Arrays.asList(
                new SequenceInfo("s1", "cover.png", "", false, "Für Elise", "2026-12-16 10:00:00", 87.5f),
                new SequenceInfo("s2", "cover.png", "", true, "Canon", "2026-12-15 09:30:00", 92f)));
        List<Integer> clicked = Collections.synchronizedList(new ArrayList<>());
        adapter.setOnItemClickListener((view, position) -> clicked.add(position));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Waits until both rows have been laid out.
        Host.until(() -> list.getChildCount() == 2);

        View row = list.getChildAt(0);
        assertEquals("Für Elise", ((TextView) row.findViewById(R.id.musicTitle)).getText().toString());
        assertEquals("2026-12-16 10:00:00", ((TextView) row.findViewById(R.id.playTime)).getText().toString());
        // The float 87.5 is shown with two decimals, as "87.50".
        assertEquals("87.50", ((TextView) row.findViewById(R.id.score)).getText().toString());
        assertEquals("92.00", ((TextView) list.getChildAt(1).findViewById(R.id.score)).getText().toString());

        ImageView image = row.findViewById(R.id.book_image);
        Host.until(() -> image.getDrawable() != null);
        // The cover name from the entry is fetched from the server as /lib/cover.png.
        assertEquals("/lib/cover.png", server.requested().get(server.requested().size() - 1));

        list.getChildAt(1).findViewById(R.id.item_layout).performClick();
        // Only the second row's click arrived, with position 1.
        assertEquals(Arrays.asList(1), clicked);
        // The click leaves the loaded cover in place.
        assertNotNull(image.getDrawable());
    }
}
