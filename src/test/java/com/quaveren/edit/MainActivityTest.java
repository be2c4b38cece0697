package com.quaveren.edit;

import androidx.fragment.app.Fragment;

import com.quaveren.edit.homepage.CreateFragment;
import com.quaveren.edit.homepage.DraftFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsCreateAndDraftPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertTrue(fragments.stream().anyMatch(f -> f instanceof CreateFragment && f.isVisible()));
        assertTrue(fragments.stream().anyMatch(f -> f instanceof DraftFragment));
    }
}
