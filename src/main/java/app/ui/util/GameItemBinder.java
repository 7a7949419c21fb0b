/*
 * Static helpers that fill a game list item's views: the title with an optional badge icon, main
 * title and subtitle, a row of thumbnails, a row of platform icons, and a title followed by a
 * coupon label drawn as a span. bindGameTitle picks one badge path and hands off to bindPlayIcon,
 * which loads a network image with Glide, or to bindCouponIcon, which uses a bundled resource.
 * Both size the icon to four times the shared spacing in height, keep its aspect ratio, and cap
 * the title's width so title and icon fit in the parent. The static spacing is set lazily by
 * bindGameTitle and read by both icon binders, so calling them first leaves the icon size at zero.
 * setScrollDuration uses reflection to swap a ViewPager's scroller and change its paging speed.
 */
package app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.a3733.gamebox.bean.BeanGame;
import com.a3733.gamebox.bean.BeanPlatform;
import com.a3733.gamebox.widget.FixedSpeedScroller;
import com.a3733.gamebox.widget.floorview.BackgroundDrawableSpan;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fxwff.yxh05.R;

import fm.jiecao.jcvideoplayer_lib.JCUtils;

import java.lang.reflect.Field;
import java.util.List;

import imageloader.ImageLoadUtils;

import utils.ActivityUtils;
import utils.DimenUtils;

public class GameItemBinder {

    /**
     * Five dp in pixels, set on the first bindGameTitle call. Icon height is spacing * 4 and the
     * title's right padding is spacing / 2, so 15 px gives a 60 px icon and 7 px of padding.
     */
    public static int spacing;
    /**
     * Holds up to 512 drawables keyed by string; LruCache's default sizeOf counts each entry as
     * one.
     */
    public static LruCache<String, Drawable> drawableCache = new LruCache<>(512);

    /**
     * Does nothing when the title view or bean is null, and sets only the text when there is no
     * icon view. Otherwise the badge source is chosen in this order: first-play icon URL, then the
     * coupon flag, then the icon tag URL. With none of these the icon is hidden, so a bean with
     * both a coupon and an icon tag shows the coupon.
     */
    public static void bindGameTitle(TextView tvTitle, ImageView iconImageView, BeanGame bean) {
        if (tvTitle == null || bean == null) {
            return;
        }

        if (spacing == 0) {
            spacing = DimenUtils.dp2px(5);
        }

        String firstPlayIcon = bean.getFirstPlayIcon();
        boolean hasCoupon = bean.isHasCoupon();

        String iconUrl = bean.getIconTag();

        if (iconImageView == null) {
            tvTitle.setText(bean.getTitle());
        } else {
            if (!TextUtils.isEmpty(firstPlayIcon)) { // 首发
                bindPlayIcon(bean, tvTitle, iconImageView, firstPlayIcon);
            } else if (hasCoupon) { // 优惠券
                bindCouponIcon(bean, tvTitle, iconImageView);
            } else if (!TextUtils.isEmpty(iconUrl)) { // 角标
                bindPlayIcon(bean, tvTitle, iconImageView, iconUrl);
            } else {
                iconImageView.setVisibility(View.GONE);
                tvTitle.setText(bean.getTitle());
                // Uses the same right padding as the badge paths, so a recycled view ends up with
                // the same padding whichever path ran before.
                tvTitle.setPadding(tvTitle.getPaddingLeft(), tvTitle.getPaddingTop(),
                        spacing / 2, tvTitle.getPaddingBottom());
            }
        }
    }

    /**
     * With a subtitle view, an empty main title falls back to the plain title and hides the
     * subtitle. The subtitle is shown only when both main title and subtitle are non-empty. bean
     * must be non-null.
     */
    public static void bindMainAndSubtitle(TextView tvMainTitle, TextView tvSubtitle, BeanGame bean) {
        if (tvMainTitle == null) return;
        if (tvSubtitle == null) {
            tvMainTitle.setText(bean.getTitle());
        } else {
            if (TextUtils.isEmpty(bean.getMainTitle())) {
                tvMainTitle.setText(bean.getTitle());
                tvSubtitle.setVisibility(View.GONE);
            } else {
                tvMainTitle.setText(bean.getMainTitle());
                if (TextUtils.isEmpty(bean.getSubtitle())) {
                    tvSubtitle.setVisibility(View.GONE);
                } else {
                    tvSubtitle.setVisibility(View.VISIBLE);
                    tvSubtitle.setText(bean.getSubtitle());
                }
            }
        }
    }

    /**
     * Appends a space and the cash-coupon string to the title, drawn by a BackgroundDrawableSpan
     * with a red rounded background, 4 dp padding and text size 10. Middle ellipsizing keeps both
     * the start of the title and the coupon label at the end visible when the line is cut.
     */
    public static void bindCouponTitle(TextView tvTitle, BeanGame bean) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(bean.getTitle()).append(" ");
        String couponText = tvTitle.getContext().getString(R.string.cash_coupon);
        SpannableString span = new SpannableString(couponText);
        BackgroundDrawableSpan dSpan = new BackgroundDrawableSpan(tvTitle.getContext(),
                R.drawable.shape_red_radius3, couponText);
        dSpan.setTextColor(tvTitle.getContext().getResources().getColor(R.color.red_normal));
        dSpan.setPadding(DimenUtils.dp2px(4));
        dSpan.setHeightPatting(DimenUtils.dp2px(2));
        dSpan.setTextSize(10);
        span.setSpan(dSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(span);
        tvTitle.setText(builder);
        tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    /**
     * Old children are removed before the empty check, so a null or empty list leaves the row
     * empty. Each non-null URL gets an equal-weight ImageView 80 dp high with a 5 dp left margin,
     * so three images share the width evenly. Glide loads each one with center crop and 5 dp
     * rounded corners and caches it on disk. Nothing happens while the activity is finishing.
     */
    public static void loadImages(Activity activity, LinearLayout layoutImages, List<String> images) {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        if (layoutImages == null) return;
        layoutImages.removeAllViews();
        if (images == null || images.isEmpty()) return;

        final int size = images.size();
        for (int i = 0; i < size; i++) {
            String imageUrl = images.get(i);
            if (imageUrl == null) continue;
            final ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    DimenUtils.dp2px(80));
            lp.weight = 1;
            lp.leftMargin = DimenUtils.dp2px(5);
            layoutImages.addView(imageView, lp);

            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new CenterCrop(),
                        new RoundedCorners(DimenUtils.dp2px(5)))
                    .placeholder(R.drawable.shape_place_holder);
            Glide.with(activity)
                    .load(imageUrl)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * Clears the row, then adds a 20 dp icon for each non-null platform, with a 6 dp right margin
     * on every index but the last. Returns the platform names joined by "/", or an empty string
     * when the activity is finishing, the row is null or the list is empty.
     */
    public static String showPlatforms(Activity activity, LinearLayout layoutPlatforms, List<BeanPlatform> platforms) {
        if (ActivityUtils.isFinishing(activity)) {
            return "";
        }
        if (layoutPlatforms == null) return "";
        layoutPlatforms.removeAllViews();
        if (platforms == null || platforms.isEmpty()) return "";

        StringBuilder namesBuilder = new StringBuilder();

        final int size = platforms.size();
        for (int i = 0; i < size; i++) {
            BeanPlatform platform = platforms.get(i);
            if (platform == null) continue;

            namesBuilder.append(platform.getName());
            namesBuilder.append("/");

            ImageView imageView = new ImageView(activity);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DimenUtils.dp2px(20), DimenUtils.dp2px(20));
            if (i < size - 1) {
                lp.rightMargin = DimenUtils.dp2px(6);
            }
            layoutPlatforms.addView(imageView, lp);
            ImageLoadUtils.loadImage(activity, platform.getIcon(), imageView);
        }
        // Drops the trailing separator, e.g. "A/B/" becomes "A/B". Only null entries leave nothing.
        if (namesBuilder.length() > 0) {
            namesBuilder.deleteCharAt(namesBuilder.length() - 1);
        }
        return namesBuilder.toString();
    }

    /**
     * Shows the bundled coupon badge at a height of spacing * 4. The width depends on the
     * drawable, so a layout-change listener sets it on the icon's next layout change and caps the
     * title width to the space the parent has left.
     */
    public static void bindCouponIcon(BeanGame bean, TextView tvTitle, ImageView iconImageView) {
        iconImageView.setVisibility(View.VISIBLE);
        tvTitle.setText(bean.getTitle());
        tvTitle.setPadding(tvTitle.getPaddingLeft(), tvTitle.getPaddingTop(),
                spacing / 2, tvTitle.getPaddingBottom());
        iconImageView.setImageResource(R.mipmap.ic_game_coupon_red);
        final int size = spacing * 4;
        iconImageView.getLayoutParams().height = size;
        iconImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A view hidden after binding, for example by the no-badge path of bindGameTitle,
                // is left alone. The listener stays attached until a layout runs while the view is
                // visible.
                if (iconImageView.getVisibility() != View.VISIBLE) {
                    return;
                }
                Drawable drawable = iconImageView.getDrawable();
                if (drawable != null) {
                    // The width keeps the drawable's ratio: for size 40, a 45x30 drawable gives
                    // w = 60. An intrinsic height of 0 throws ArithmeticException here.
                    int w = size * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                    ViewGroup.LayoutParams lp = iconImageView.getLayoutParams();
                    lp.width = w;
                    lp.height = size;

                    ViewGroup parent = (ViewGroup) iconImageView.getParent();
                    if (parent != null) {
                        if (parent instanceof LinearLayout) {
                            ((LinearLayout) parent).setGravity(Gravity.CENTER_VERTICAL);
                        }
                        // A 600 px parent with 16 px padding on each side and a 60 px icon leaves
                        // the title at most 508 px.
                        tvTitle.setMaxWidth(parent.getWidth() - w
                                - parent.getPaddingLeft() - parent.getPaddingRight());
                    }
                    // Sized once per bind, so listeners don't pile up on a recycled view.
                    v.removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    /**
     * Replaces ViewPager's private mScroller with a FixedSpeedScroller on a linear-out-slow-in
     * curve, so each page change takes the given duration. A null context, null pager or zero
     * duration leaves the pager unchanged. getDeclaredField searches only the runtime class, so
     * for a ViewPager subclass the lookup throws, the exception is printed, and the pager is
     * unchanged.
     */
    public static void setScrollDuration(Context context, ViewPager viewPager, int duration) {
        if (context != null && viewPager != null && duration != 0) {
            try {
                Field mScroller = viewPager.getClass().getDeclaredField("mScroller");
                FixedSpeedScroller scroller = new FixedSpeedScroller(context, new LinearOutSlowInInterpolator());
                scroller.setmDuration(duration);
                mScroller.setAccessible(true);
                mScroller.set(viewPager, scroller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the formatted badge URL with Glide and caches it on disk. Once the image is ready, the
     * listener sizes the icon to spacing * 4 high with the drawable's aspect ratio and caps the
     * title width, unless the hosting activity is finishing. Both callbacks return false, so Glide
     * still sets the drawable on the view and runs its normal failure handling.
     */
    public static void bindPlayIcon(BeanGame bean, TextView tvTitle, ImageView iconImageView, String iconUrl) {
        final int size = spacing * 4;
        iconImageView.setVisibility(View.VISIBLE);
        tvTitle.setText(bean.getTitle());
        tvTitle.setPadding(tvTitle.getPaddingLeft(), tvTitle.getPaddingTop(),
                spacing / 2, tvTitle.getPaddingBottom());
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(tvTitle.getContext())
                .load(ImageLoadUtils.formatUrl(iconUrl))
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (ActivityUtils.isFinishing(JCUtils.getAppCompActivity(tvTitle.getContext()))) {
                            return false;
                        }
                        // With size 40, a 90x30 image gives w = 120.
                        int w = size * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                        ViewGroup.LayoutParams lp = iconImageView.getLayoutParams();
                        lp.width = w;
                        lp.height = size;

                        ViewGroup parent = (ViewGroup) iconImageView.getParent();
                        if (parent != null) {
                            if (parent instanceof LinearLayout) {
                                ((LinearLayout) parent).setGravity(Gravity.CENTER_VERTICAL);
                            }
                            tvTitle.setMaxWidth(parent.getWidth() - w
                                    - parent.getPaddingLeft() - parent.getPaddingRight());
                        }

                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(iconImageView);
    }

}
