package com.garnovan.eotvcsb.module.calling.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoDataTest {

    /** The player screens get their videos through an Intent: list and detail keys both survive the parcel. */
    @Test
    public void listAndDetailKeysSurviveTheParcel() throws Exception {
        VideoData listed = new VideoData(new JSONObject("{\"id\":\"7\",\"url\":\"http://v/7.mp4\",\"firstFrame\":\"f.jpg\",\"type\":\"2\"}"));
        VideoData detail = new VideoData();
        detail.updateFromJson(new JSONObject("{\"id\":\"8\",\"url\":\"http://v/8.mp4\",\"first_frame\":\"g.jpg\",\"type\":\"1\"}"));
        for (VideoData v : new VideoData[]{listed, detail}) {
            Parcel p = Parcel.obtain();
            v.writeToParcel(p, 0);
            p.setDataPosition(0);
            VideoData back = VideoData.CREATOR.createFromParcel(p);
            assertEquals(v.getUrl(), back.getUrl());
            assertEquals(v.getFirstFrame(), back.getFirstFrame());
            assertEquals(v.getType(), back.getType());
        }
        assertEquals("f.jpg", listed.getFirstFrame());
        assertEquals("g.jpg", detail.getFirstFrame());
    }
}
