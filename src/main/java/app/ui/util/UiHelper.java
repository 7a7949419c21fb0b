/*
 * Static view helpers shared across screens: a global fast-click guard, tab styling in orange and
 * green palettes, spans that color or mark substrings in a TextView, and margin and status-bar
 * sizing. initOrangeTabs and initGreenTabs replace each TabLayout tab with a TextView built by
 * createTabView or createBoldTabView and style tab 0 as selected. Each also registers a listener
 * that restyles tabs through setOrangeTab or setGreenTab as the selection changes.
 * applyLightGreenTab is a separate palette that pairs a tab-green unselected text color with a
 * light-green background.
 */
package app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.fxwff.yxh05.R;
import com.google.android.material.tabs.TabLayout;

import utils.ActivityUtils;
import utils.DimenUtils;
import utils.StatusBarUtils;

public class UiHelper {

    /**
     * Wall-clock time in ms of the last click that was let through. It is shared by all callers
     * and read and written only under the class lock in isFastClick.
     */
    public static long lastClickTime;

    /**
     * Returns true for a call less than 500 ms after the last accepted click and does not update
     * the time then, so the window always counts from the last accepted click. Calls at 0, 400 and
     * 600 ms return false, true, false. If the clock is set backwards the difference is negative,
     * and every call reports fast until the clock passes the stored time.
     */
    public static boolean isFastClick() {
        synchronized (UiHelper.class) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastClickTime < 500) {
                return true;
            }
            lastClickTime = currentTimeMillis;
            return false;
        }
    }

    /**
     * Selected tabs get white text on the orange drawable; unselected tabs get black text on gray.
     */
    public static void applyOrangeTab(Activity activity, TextView tabView, boolean selected) {
        tabView.setTextColor(activity.getResources()
                .getColor(selected ? R.color.white : R.color.black));
        tabView.setBackgroundResource(selected ? R.drawable.selector_index_tab_orange_r13
                : R.drawable.selector_index_tab_gray_r13);
    }

    public static void setOrangeTab(Activity activity, TextView tabView, boolean selected) {
        applyOrangeTab(activity, tabView, selected);
    }

    public static void setGreenTab(Activity activity, TextView tabView, boolean selected) {
        applyGreenTab(activity, tabView, selected);
    }

    public static void applyLightGreenTab(Activity activity, TextView tabView, boolean selected) {
        tabView.setTextColor(activity.getResources()
                .getColor(selected ? R.color.white : R.color.tab_green));
        tabView.setBackgroundResource(selected ? R.drawable.selector_index_tab_green_r13
                : R.drawable.selector_index_tab_light_green_r13);
    }

    /**
     * 13.5 sp text with 15 dp horizontal and 5 dp vertical padding, styled with the orange
     * palette.
     */
    public static View createTabView(Activity activity, String title, boolean selected) {
        TextView tabView = new TextView(activity);
        tabView.setText(title);
        tabView.setTextSize(13.5f);
        tabView.setGravity(Gravity.CENTER);
        tabView.setPadding(DimenUtils.dp2px(15), DimenUtils.dp2px(5),
                DimenUtils.dp2px(15), DimenUtils.dp2px(5));

        applyOrangeTab(activity, tabView, selected);

        return tabView;
    }

    /**
     * Selected tabs get white text on the green drawable; unselected tabs get primary-colored text
     * on a light-green background with a stroke.
     */
    public static void applyGreenTab(Activity activity, TextView tabView, boolean selected) {
        tabView.setTextColor(activity.getResources()
                .getColor(selected ? R.color.white : R.color.colorPrimary));
        tabView.setBackgroundResource(selected ? R.drawable.selector_index_tab_green_r13
                : R.drawable.selector_index_tab_light_green_str1_r13);
    }

    /**
     * Same layout as createTabView, but with fake-bold paint and the green palette.
     */
    public static View createBoldTabView(Activity activity, String title, boolean selected) {
        TextView tabView = new TextView(activity);
        tabView.setText(title);
        tabView.setTextSize(13.5f);
        tabView.setGravity(Gravity.CENTER);
        // 字体加粗
        tabView.getPaint().setFakeBoldText(true);
        tabView.setPadding(DimenUtils.dp2px(15), DimenUtils.dp2px(5),
                DimenUtils.dp2px(15), DimenUtils.dp2px(5));

        applyGreenTab(activity, tabView, selected);

        return tabView;
    }

    /**
     * Returns all as a builder with only the first occurrence of substr colored; if either string
     * is empty, nothing is colored. INCLUSIVE_INCLUSIVE means text inserted at either edge of the
     * span is colored too. With all "Save 20%" and substr "20%", offsets 5 to 8 are colored.
     */
    public static SpannableStringBuilder colorSubstring(Context context, String all,
                                                        String substr, @ColorRes int colorResId) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(all);
        if (!TextUtils.isEmpty(all) && !TextUtils.isEmpty(substr)) {
            int index = all.indexOf(substr);
            int end = index + substr.length();
            ssb.setSpan(new ForegroundColorSpan(context.getResources()
                            .getColor(colorResId)),
                    index, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }

    /**
     * The view must already have MarginLayoutParams or the cast throws ClassCastException.
     * setLayoutParams reapplies the params so the view lays out again.
     */
    public static void setMargins(View view, int l, int t, int r, int b) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = l;
        layoutParams.topMargin = t;
        layoutParams.rightMargin = r;
        layoutParams.bottomMargin = b;
        view.setLayoutParams(layoutParams);
    }

    public static void setWhiteStatusBar(Activity activity) {
        StatusBarUtils.setLightMode(activity);
        StatusBarUtils.setColor(activity, activity.getResources().getColor(R.color.white));
    }

    /**
     * Sets the height only when the params come from a RelativeLayout or LinearLayout. The params
     * are changed in place without setLayoutParams, so the new height shows at the next layout
     * pass.
     */
    public static void setStatusBarHeight(View view) {
        if (view == null) {
            return;
        }
        int statusBarHeight = DimenUtils.getStatusBarHeight(view.getResources());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams || lp instanceof LinearLayout.LayoutParams) {
            lp.height = statusBarHeight;
        }
    }

    /**
     * Gives every occurrence of each agreement string a ClickableSpan that only recolors the text
     * and removes the underline; onClick is empty. Empty text or no agreement strings leave tv
     * unchanged.
     */
    public static void highlightClickable(TextView tv, String text, @ColorRes int colorResId, String... agreement) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (agreement.length == 0) {
            return;
        }
        SpannableString spannableString = new SpannableString(text);
        for (int i = 0; i < agreement.length; i++) {
            String str = agreement[i];
            if (text.contains(str)) {
                int start = 0;
                // rest is the part of text after the previous match; start is its offset in text
                String rest = text;
                while (rest.contains(str)) {
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(tv.getContext().getResources().getColor(colorResId));
                            ds.setUnderlineText(false);
                        }
                    }, rest.indexOf(str) + start, rest.indexOf(str) + start + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Moves past the match. For text "a-b-a" and str "a", the first pass spans 0
                    // to 1 and sets start to 1 and rest to "-b-a"; the second pass spans 3+1=4 to
                    // 5.
                    int consumed = rest.indexOf(str) + str.length();
                    start += consumed;
                    rest = rest.substring(consumed);
                }
            }
        }

        tv.setText(spannableString);
    }

    /**
     * A null paddingView is skipped only by the sizing step; the activity still gets the immersive
     * status bar.
     */
    public static void setupStatusBarPadding(Activity activity, View paddingView) {
        setStatusBarHeight(paddingView);
        ActivityUtils.setImmersiveStatusBar(activity, true);
    }

    /**
     * Empty input leaves the view untouched, and text without target is set uncolored. Only the
     * first match is colored, and its span is inclusive at both edges.
     */
    public static void highlightText(TextView textView, String targetString, String target, @ColorRes int colorResId) {
        if (TextUtils.isEmpty(targetString) || TextUtils.isEmpty(target)) {
            return;
        }
        if (!targetString.contains(target)) {
            textView.setText(targetString);
            return;
        }
        int index = targetString.indexOf(target);
        int end = index + target.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(targetString);
        ssb.setSpan(new ForegroundColorSpan(textView.getContext().getResources()
                        .getColor(colorResId)),
                index, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(ssb);
    }

    /**
     * Tab 0 is styled as selected whatever the layout's current selection; after that the listener
     * restyles tabs on each change, and reselection does nothing. Each tab's label comes from
     * getText(). Each call adds another listener, so a second call on the same TabLayout restyles
     * twice per change.
     */
    public static void initOrangeTabs(Activity activity, TabLayout tabLayout) {
        if (activity == null) {
            return;
        }
        if (tabLayout == null) {
            return;
        }
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(createTabView(activity, tab.getText().toString(), i == 0));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    UiHelper.setOrangeTab(activity, (TextView) customView, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    UiHelper.setOrangeTab(activity, (TextView) customView, false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Same flow as initOrangeTabs, with bold labels and the green palette; null tab slots are
     * skipped when the custom views are set.
     */
    public static void initGreenTabs(Activity activity, TabLayout tabLayout) {
        if (activity == null) {
            return;
        }
        if (tabLayout == null) {
            return;
        }
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createBoldTabView(activity, tab.getText().toString(), i == 0));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    UiHelper.setGreenTab(activity, (TextView) customView, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    UiHelper.setGreenTab(activity, (TextView) customView, false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
