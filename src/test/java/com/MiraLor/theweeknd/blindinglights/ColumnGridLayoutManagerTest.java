package com.MiraLor.theweeknd.blindinglights;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {
    /** Attaches a grid of 3 columns to a started activity's window, first with no width. */
    private ColumnGridLayoutManager attachGrid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        list.setLayoutManager(manager);
        activity.setContentView(list);
        // No layout has run yet: the count is kept until the list has a width.
        assertEquals(3, manager.getSpanCount());
        ShadowLooper.idleMainLooper();
        return manager;
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    public void landscapeWidensTheCountAtTheFirstLayout() {
        ColumnGridLayoutManager manager = attachGrid();
        // 1920 px split 5 ways comes nearest to 1080 / 3 = 360 px.
        assertEquals(5, manager.getSpanCount());
        // Attached again, the count is computed from the 3 asked for, not from the 5.
        RecyclerView list = manager.recyclerViewRef.get();
        ViewGroup parent = (ViewGroup) list.getParent();
        parent.removeView(list);
        parent.addView(list);
        ShadowLooper.idleMainLooper();
        assertEquals(5, manager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
    public void portraitKeepsTheCount() {
        assertEquals(3, attachGrid().getSpanCount());
    }
}
