/*
 * Checks how GameItemBinder puts a BeanGame onto plain views inside a live activity. It covers the
 * single badge beside the title, the fallback between title and subtitle, the coupon title span,
 * image and platform rows built from lists that contain nulls, and the pager scroll duration.
 * Robolectric runs at its default mdpi density, where one dp is one pixel, so the pixel sizes
 * asserted here read directly as dp.
 */
package app.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.a3733.gamebox.bean.BeanGame;
import com.a3733.gamebox.bean.BeanPlatform;
import com.a3733.gamebox.widget.floorview.BackgroundDrawableSpan;
import com.fxwff.yxh05.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import android.widget.Scroller;

@RunWith(RobolectricTestRunner.class)
public class GameItemBinderTest {
    final Activity activity = Robolectric.setupActivity(AppCompatActivity.class);
    final BeanGame game = new BeanGame();
    final TextView title = new TextView(activity);
    final ImageView icon = new ImageView(activity);

    {
        // The views sit in a row that is the activity's content, so the icon gets LinearLayout
        // params and bind's layout pass reaches it; the game's title starts as T.
        game.setTitle("T");
        LinearLayout row = new LinearLayout(activity);
        row.addView(title);
        row.addView(icon, new LinearLayout.LayoutParams(-2, -2));
        activity.setContentView(row);
    }

    void bind() {
        GameItemBinder.bindGameTitle(title, icon, game);
        // A measure and layout pass after each bind, with 0 as an unspecified measure spec, so the
        // sizes asserted come from a laid-out view.
        activity.getWindow().getDecorView().measure(0, 0);
        activity.getWindow().getDecorView().layout(0, 0, 480, 800);
    }

    @Test
    public void oneBadgeByPriority() {
        bind();
        // With no badge field set, the icon is hidden and the title is the plain text.
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals("T", title.getText().toString());

        // Each step adds a field on top of the earlier ones, so together the steps show the
        // priority: the first-play icon over the coupon, and the coupon over the icon tag.
        game.setIconTag("tag.png");
        bind();
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The tag is an image name rather than a resource, so the icon is shown with no drawable
        // set yet.
        assertNull(icon.getDrawable());

        game.setHasCoupon(true);
        bind();
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The coupon is the one badge drawn from a resource, so its id can be checked.
        assertEquals(R.mipmap.ic_game_coupon_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // spacing is 5dp, so the badge is 20 high and, at the drawable's 45x30, 30 wide.
        assertEquals(20, icon.getLayoutParams().height);
        assertEquals(30, icon.getLayoutParams().width);

        game.setFirstPlayIcon("first.png");
        bind();
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The first-play icon wins over the coupon set earlier, leaving the icon visible with no
        // drawable yet.
        assertNull(icon.getDrawable());
    }

    @Test
    public void mainTitleAndSubtitle() {
        TextView subtitle = new TextView(activity);
        // With neither main title nor subtitle, the plain title is used and the subtitle is
        // hidden; setting both puts the main title in its place and shows the subtitle.
        GameItemBinder.bindMainAndSubtitle(title, subtitle, game);
        assertEquals("T", title.getText().toString());
        assertEquals(View.GONE, subtitle.getVisibility());
        game.setMainTitle("M");
        game.setSubtitle("S");
        GameItemBinder.bindMainAndSubtitle(title, subtitle, game);
        assertEquals("M", title.getText().toString());
        assertEquals("S", subtitle.getText().toString());
        assertEquals(View.VISIBLE, subtitle.getVisibility());
    }

    @Test
    public void couponTitleEndsInBadgeSpan() {
        GameItemBinder.bindCouponTitle(title, game);
        Spanned text = (Spanned) title.getText();
        // The title, one space, then a three-character badge label.
        assertEquals("T 代金券", text.toString());
        BackgroundDrawableSpan[] spans = text.getSpans(0, text.length(), BackgroundDrawableSpan.class);
        // The span covers exactly the label, from offset 2 to 5, with the space left outside it;
        // middle ellipsizing keeps the end of the text, so the badge stays visible on long titles.
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));
        assertEquals(TextUtils.TruncateAt.MIDDLE, title.getEllipsize());
    }

    @Test
    public void imageRowAndPlatforms() {
        LinearLayout images = new LinearLayout(activity);
        // The null URL is skipped, so three entries give two image views.
        GameItemBinder.loadImages(activity, images, Arrays.asList("https://a/1.png", null, "https://a/2.png"));
        assertEquals(2, images.getChildCount());
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) images.getChildAt(1).getLayoutParams();
        // Each image takes an equal weighted share of the row and is 80 px high; the later one has
        // a 5 px left margin.
        assertEquals(1f, lp.weight, 0f);
        assertEquals(80, lp.height);
        assertEquals(5, lp.leftMargin);
        // Glide stores its request in this view tag, and the request's text names its model, which
        // shows that the first view loads the first non-null URL.
        Object request = images.getChildAt(0).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(request.toString(), request.toString().contains("model=https://a/1.png"));

        LinearLayout platforms = new LinearLayout(activity);
        // Null platforms are skipped both as views and in the returned names, which are joined
        // with a slash; an empty or all-null list gives an empty string.
        assertEquals("A/B", GameItemBinder.showPlatforms(activity, platforms,
                Arrays.asList(new BeanPlatform("A", "a.png"), null, new BeanPlatform("B", "b.png"))));
        assertEquals(2, platforms.getChildCount());
        assertEquals(6, ((LinearLayout.LayoutParams) platforms.getChildAt(0).getLayoutParams()).rightMargin);
        assertEquals("", GameItemBinder.showPlatforms(activity, platforms, Arrays.asList()));
        assertEquals("", GameItemBinder.showPlatforms(activity, platforms, Arrays.asList((BeanPlatform) null)));
    }

    @Test
    public void pagerScrollsTakeTheSetDuration() throws Exception {
        ViewPager pager = new ViewPager(activity);
        GameItemBinder.setScrollDuration(activity, pager, 800);
        // ViewPager keeps its Scroller in a private field, which is read here by reflection.
        Field field = ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        Scroller scroller = (Scroller) field.get(pager);
        // The 10 ms requested here is ignored; the installed scroller uses the 800 set above.
        scroller.startScroll(0, 0, 100, 0, 10);
        assertEquals(800, scroller.getDuration());
    }
}
