package com.MiraLor.theweeknd.blindinglights;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the player screen named by -Dscreen (the newest by
 * default) as the launcher starts it, then prints what the screen shows. The test command does not
 * run it; README says how.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRunner {
    @Test
    public void startScreen() throws Exception {
        ServiceRunner runner = new ServiceRunner(RuntimeEnvironment.getApplication());
        runner.bindAudioCache();
        Activity screen = runner.launch(System.getProperty("screen", "1586181107_62e559c95f")).get();
        System.out.println("Screen: " + screen.getTitle());
        System.out.println("Status: " + PlayerScreensTest.statusLine(screen));
        for (String title : PlayerScreensTest.shownTitles(screen)) {
            System.out.println("Track: " + title);
        }
    }
}
