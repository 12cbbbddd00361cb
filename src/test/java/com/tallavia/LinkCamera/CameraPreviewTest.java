package com.tallavia.LinkCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryPicture.class)
public class CameraPreviewTest {
    @Test
    public void galleryPictureLinksAreListedShownAndSaved() {
        CameraActivity activity = Device.openCamera();
        GalleryPicture.pick(activity, Device.picture("Visit www.example.com", "Mail info@example.org"));

        assertEquals(2, activity.preview.frameState);
        assertEquals(2, activity.items.size());
        LinearLayout links = activity.findViewById(R.id.linearLayoutLinks);
        assertEquals(2, links.getChildCount());
        LinkView web = (LinkView) links.getChildAt(0), mail = (LinkView) links.getChildAt(1);
        assertEquals("http://www.example.com", web.url);
        assertEquals(2, web.type);
        assertEquals("info@example.org", mail.url);
        assertEquals(1, mail.type);
        String json = activity.settings.getString("json", null);
        assertTrue(json, json.contains("info@example.org") && json.contains("http://www.example.com"));
        assertEquals(1, activity.preview.successCount);
    }
}
