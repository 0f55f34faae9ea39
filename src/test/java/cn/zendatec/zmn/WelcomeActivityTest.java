/*
 * Robolectric tests of the welcome guide. Paging the ViewPager moves the selected dot among three
 * indicators. The skip button shows the privacy dialog, and its two buttons either store consent
 * and finish with RESULT_OK, or store nothing and finish with RESULT_CANCELED. Each test builds
 * its own activity, and the main looper is idled after each click so the posted work runs.
 */
package cn.zendatec.zmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.zendatec.zmn.util.ShareRefrenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Returns the drawable resource the dot's background was created from, so a selected dot can
     * be told from an unselected one.
     */
    private static int dot(ViewGroup dots, int i) {
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void pagingMovesTheSelectedDot() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewGroup dots = activity.findViewById(R.id.guide_ll_point);
        // There are three guide pages and so three dots, and the first starts selected.
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.dot_selected, dot(dots, 0));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idling lets the page change listener repaint the dots. After moving to page 2, only dot
        // 2 is selected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.dot_unselected, dot(dots, 0));
        assertEquals(R.drawable.dot_unselected, dot(dots, 1));
        assertEquals(R.drawable.dot_selected, dot(dots, 2));
    }

    /** Skip opens the privacy dialog showing the notice; returns it after clicking the given button. */
    private static Dialog skipAndClick(WelcomeActivity activity, int buttonId) {
        // Skip shows the dialog; the looper is idled before getLatestDialog reads it.
        activity.findViewById(R.id.skip_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.privacy_notice),
                ((TextView) dialog.findViewById(R.id.txt_privacy)).getText().toString());
        // The chosen button is clicked, then the looper is idled again so the dismissal and the
        // finish take effect.
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void agreeStoresConsentAndFinishesOk() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // btn_pos is the agree button; it stores "1" under isAgreeWithPrivacy.
        Dialog dialog = skipAndClick(activity, R.id.btn_pos);
        assertFalse(dialog.isShowing());
        assertEquals("1", ShareRefrenceUtil.get(activity, "isAgreeWithPrivacy"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refuseStoresNothingAndFinishesCanceled() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = skipAndClick(activity, R.id.btn_neg);
        assertFalse(dialog.isShowing());
        // When the user refuses, the key is never written, so get returns null.
        assertNull(ShareRefrenceUtil.get(activity, "isAgreeWithPrivacy"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
