/*
 * Checks UiHelper's helpers: the fast-click guard, tab restyling on selection, coloured and
 * clickable text spans, margins, and status bar setup. The guard keeps its last time in the static
 * lastClickTime, which these tests set directly; CloudOnHookActivityTest also resets it before its
 * clicks.
 */
package app.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fxwff.yxh05.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class UiHelperTest {
    final Activity activity = Robolectric.setupActivity(AppCompatActivity.class);
    final int red = activity.getColor(R.color.red_normal);

    @Test
    public void fastClicksWithinHalfASecondAreRejected() {
        // Zero puts the last accepted click far in the past, so the first call is accepted and
        // records the current time.
        UiHelper.lastClickTime = 0;
        assertFalse(UiHelper.isFastClick());
        long accepted = UiHelper.lastClickTime;
        // An immediate second call is rejected and leaves the recorded time unchanged, so rapid
        // taps cannot keep pushing the window forward.
        assertTrue(UiHelper.isFastClick());
        assertEquals(accepted, UiHelper.lastClickTime);
        // Moving the record back by 500 ms makes the gap at least half a second, so the next call
        // is accepted and stores a new time.
        UiHelper.lastClickTime -= 500;
        assertFalse(UiHelper.isFastClick());
        assertTrue(UiHelper.lastClickTime >= accepted);
    }

    void assertTab(TabLayout tabs, int index, int textColor, int background) {
        // Each tab is styled through a TextView set as its custom view; the check compares that
        // view's text colour and the resource its background was made from.
        TextView view = (TextView) tabs.getTabAt(index).getCustomView();
        assertEquals(activity.getColor(textColor), view.getCurrentTextColor());
        assertEquals(background, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    TabLayout tabs() {
        TabLayout tabs = new TabLayout(activity);
        tabs.addTab(tabs.newTab().setText("A"));
        tabs.addTab(tabs.newTab().setText("B"));
        return tabs;
    }

    @Test
    public void tabsAreRestyledOnSelection() {
        TabLayout orange = tabs();
        // At first the first tab is selected, with white text on the orange selector, and the
        // other has black text on gray.
        UiHelper.initOrangeTabs(activity, orange);
        assertTab(orange, 0, R.color.white, R.drawable.selector_index_tab_orange_r13);
        assertTab(orange, 1, R.color.black, R.drawable.selector_index_tab_gray_r13);
        // Selecting the other tab swaps the styles of both tabs, not only the newly selected one.
        orange.getTabAt(1).select();
        assertTab(orange, 0, R.color.black, R.drawable.selector_index_tab_gray_r13);
        assertTab(orange, 1, R.color.white, R.drawable.selector_index_tab_orange_r13);

        TabLayout green = tabs();
        UiHelper.initGreenTabs(activity, green);
        // Green tabs show white on green when selected and colorPrimary on light green otherwise.
        green.getTabAt(1).select();
        assertTab(green, 0, R.color.colorPrimary, R.drawable.selector_index_tab_light_green_str1_r13);
        assertTab(green, 1, R.color.white, R.drawable.selector_index_tab_green_r13);
    }

    @Test
    public void coloursAndClickableHighlights() {
        // The span starts at the match, offset 2, and holds the resolved colour value rather than
        // the resource id.
        Spanned coloured = UiHelper.colorSubstring(activity, "a X b", "X", R.color.red_normal);
        ForegroundColorSpan colour = coloured.getSpans(0, 5, ForegroundColorSpan.class)[0];
        assertEquals(2, coloured.getSpanStart(colour));
        assertEquals(red, colour.getForegroundColor());

        TextView tv = new TextView(activity);
        // highlightText puts the same kind of span directly onto a TextView.
        UiHelper.highlightText(tv, "a X b", "X", R.color.red_normal);
        assertEquals(2, ((Spanned) tv.getText()).getSpanStart(((Spanned) tv.getText()).getSpans(0, 5, ForegroundColorSpan.class)[0]));

        // Every occurrence is wrapped, so an X at offset 2 and another at offset 6 give two
        // clickable spans.
        UiHelper.highlightClickable(tv, "a X b X", R.color.red_normal, "X");
        Spanned text = (Spanned) tv.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(6, text.getSpanStart(spans[1]));
        TextPaint paint = new TextPaint();
        // The clickable span draws in the given colour and turns off the usual link underline.
        spans[1].updateDrawState(paint);
        assertEquals(red, paint.getColor());
        assertFalse(paint.isUnderlineText());
    }

    @Test
    public void marginsAndStatusBar() {
        LinearLayout parent = new LinearLayout(activity);
        View view = new View(activity);
        parent.addView(view, new LinearLayout.LayoutParams(10, 10));
        // The arguments are left, top, right, bottom.
        UiHelper.setMargins(view, 1, 2, 3, 4);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        assertEquals("1 2 3 4", lp.leftMargin + " " + lp.topMargin + " " + lp.rightMargin + " " + lp.bottomMargin);

        // setupStatusBarPadding sets the view's height to the platform status bar height; the
        // greater-than-zero check keeps the comparison from passing as 0 equals 0 when no such
        // dimension exists.
        UiHelper.setupStatusBarPadding(activity, view);
        assertEquals(activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android")), lp.height);
        assertTrue(lp.height > 0);
        // A white bar needs dark icons, so the light status bar flag must be set as well.
        UiHelper.setWhiteStatusBar(activity);
        assertEquals(activity.getColor(R.color.white), activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }
}
