/*
 * Checks how AdmobCommon.initialize treats its listeners when the manifest sets no mediation flag.
 * The first listener runs during the call itself, and a listener added afterwards runs once the
 * main looper is idled.
 */
package com.dorrelio.admanager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dorrelio.admanager.adapter.admob.AdmobCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobCommonTest
{
    @Test
    public void withoutMediationListenersHearOnceAtTheStart()
    {
        Activity activity = AdTestApp.launch();
        final List<String> heard = new ArrayList<String>();

        AdmobCommon.initialize(activity, () -> heard.add("first"));
        // Heard synchronously, before any looper idle.
        assertEquals(Arrays.asList("first"), heard);
        AdmobCommon.initialize(activity, () -> heard.add("late"));
        AdTestApp.idle();
        assertEquals(Arrays.asList("first", "late"), heard);
    }
}
