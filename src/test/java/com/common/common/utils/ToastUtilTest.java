/*
 * Checks that ToastUtil.showLongToastNoContext shows a toast with the given text and a long
 * duration without being passed a Context, as recorded by Robolectric's ShadowToast.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void toastWithoutContextIsShownWithTheAppContext() {
        ToastUtil.getInstance().showLongToastNoContext("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
