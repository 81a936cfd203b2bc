/*
 * Checks that ViewRestorer puts a removed view back at the index it held when saved. The middle
 * child of three is saved, removed and restored, and must end at index 1 with all three children
 * present.
 */
package io.bidmachine.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewRestorerTest {

    @Test
    public void restorePutsTheViewBackAtItsSavedIndex() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        View first = new View(container.getContext());
        View moved = new View(container.getContext());
        View last = new View(container.getContext());
        container.addView(first);
        container.addView(moved);
        container.addView(last);

        ViewRestorer restorer = new ViewRestorer();
        // Saved while moved is still attached at index 1, between first and last.
        restorer.save(moved);
        container.removeView(moved);
        restorer.restore(moved);

        assertEquals(3, container.getChildCount());
        assertEquals(1, container.indexOfChild(moved));
    }
}
