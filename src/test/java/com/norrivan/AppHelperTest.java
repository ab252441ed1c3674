package com.norrivan;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void channelIdIsTheManifestsSixDigits() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("000012", AppHelper.getChannelId(context));
    }
}
