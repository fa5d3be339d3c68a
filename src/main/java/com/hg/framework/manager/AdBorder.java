/*
 * Builds and positions a RelativeLayout that holds a banner ad view, an offline fallback image
 * picked from bundled drawables, and an optional remove-ads button that can spin while a purchase
 * is pending. The constructor does all layout work and adds the container to the framework view,
 * hidden; setVisible(), setAdView(), adFailed() and adReceived() then switch which child shows. A
 * positive paddingTop selects full-width mode, which changes the container size, background,
 * padding and remove-button placement.
 */
package com.hg.framework.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.core.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Container around a banner ad with an offline fallback image and an
 * optional remove ads button.
 */
public class AdBorder {
    /**
     * Static and filled on first construction, so every instance shares the same three banner
     * sizes.
     */
    private static ArrayList<Point> sizes;

    private Point requestedSize;
    private ImageView fallbackImage;
    private ImageView removeAdsButton;
    private boolean removeButtonSpinning;
    private RelativeLayout container;
    private int horizontalAlignRule;
    private int verticalAlignRule;
    private boolean fullWidth;
    private View adView;
    String clickUrl;
    String bannerId;

    public AdBorder(Context context, Point requestedSize, String align,
            String background, int paddingTop, String clickUrl, String bannerId, boolean removeAdsEnabled, boolean disableClick) {
        if (sizes == null) {
            // hard code these in here to drop dependence on cocos2d integer
            // array property method
            sizes = new ArrayList<Point>();
            sizes.add(new Point(320, 50));
            sizes.add(new Point(468, 60));
            sizes.add(new Point(728, 90));
        }

        this.bannerId = bannerId;
        // This copy stays in unscaled units; the scaling below writes into the passed-in Point
        // instead, so buildAdLayoutParams() and getOfflineBanner() work from the unscaled size.
        this.requestedSize = new Point(requestedSize);

        DisplayMetrics displayMetrics = FrameworkWrapper.getDisplayMetrics();
        Activity activity = FrameworkWrapper.getActivity();

        // For example 320x50 with paddingTop 10 on a 1080-pixel-wide screen at density 2 gives
        // 1080x120; without padding at density 1.5 it gives 480x75.
        if (paddingTop > 0) {
            // we're taking up the full width
            requestedSize.x = displayMetrics.widthPixels;
            requestedSize.y = (int) ((requestedSize.y + paddingTop) * displayMetrics.density);
            fullWidth = true;
        } else {
            requestedSize.x = (int) (requestedSize.x * displayMetrics.density);
            requestedSize.y = (int) (requestedSize.y * displayMetrics.density);
            fullWidth = false;
        }

        // Matching is by substring, so "topleft" gives left and top, and "left" wins when both
        // sides appear.
        align = align.toLowerCase(Locale.US);

        if (align.contains("left")) {
            horizontalAlignRule = RelativeLayout.ALIGN_PARENT_LEFT;
        } else if (align.contains("right")) {
            horizontalAlignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
        } else {
            horizontalAlignRule = RelativeLayout.CENTER_HORIZONTAL;
        }

        if (align.contains("top")) {
            verticalAlignRule = RelativeLayout.ALIGN_PARENT_TOP;
        } else if (align.contains("bottom")) {
            verticalAlignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
        } else {
            verticalAlignRule = RelativeLayout.CENTER_VERTICAL;
        }

        int padding = (int) ((fullWidth ? 5 : 20) * displayMetrics.density);

        Drawable removeAdDrawable = activity
                .getResources().getDrawable(R.drawable.remove_ads_button);
        // The container reserves room for the button on one side, or on both sides when centred so
        // the banner stays centred: a 40-pixel drawable at density 2 outside full-width mode
        // reserves 80 pixels, or 160 when centred.
        int removeWidth = removeAdDrawable.getIntrinsicWidth() + padding;

        if (horizontalAlignRule == RelativeLayout.CENTER_HORIZONTAL) {
            removeWidth *= 2;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                requestedSize.x + removeWidth, requestedSize.y);
        params.addRule(horizontalAlignRule);
        params.addRule(verticalAlignRule);

        // initialize the container layout
        container = new RelativeLayout(context);

        if (paddingTop > 0) {
            // The "0x" prefix is dropped and the hex is parsed as a long before narrowing, so an
            // 8-digit ARGB value like 0xFF000000 becomes the int -16777216 instead of overflowing
            // Integer.parseInt.
            int color = (int) Long
                    .parseLong(background.replace("0x", ""), 16);
            container.setBackgroundColor(color);

            // set click handler for spacer
            if (!disableClick) {
                container.setOnClickListener(new ContainerClickListener(this));
            }
        }

        container.setLayoutParams(params);
        // Starts hidden; only setVisible(true) shows it.
        container.setVisibility(View.GONE);

        // initialize the remove ads button
        if (removeAdsEnabled) {
            removeButtonSpinning = false;

            removeAdsButton = new ImageView(activity);
            removeAdsButton.setImageDrawable(removeAdDrawable);
            removeAdsButton.setOnClickListener(new RemoveAdClickListener(this));
        }

        if (fullWidth && removeAdsEnabled) {
            RelativeLayout.LayoutParams removeAdsParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // get a different gravity towards the inside
            if (verticalAlignRule == RelativeLayout.ALIGN_PARENT_BOTTOM) {
                removeAdsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                removeAdsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            // In full-width mode the button sits on the same vertical edge as the banner but on
            // the opposite horizontal side.
            if (horizontalAlignRule == RelativeLayout.ALIGN_PARENT_RIGHT) {
                removeAdsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                removeAdsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            removeAdsButton.setPadding(padding, padding, padding, padding);

            container.addView(removeAdsButton, removeAdsParams);
        }

        // remember the backup url
        if (clickUrl == null) {
            clickUrl = "http://www.studio.example";
        }

        this.clickUrl = clickUrl;

        // add fallback image
        fallbackImage = new ImageView(activity);
        // The ID is what the LEFT_OF and RIGHT_OF rules below anchor the remove button to, so the
        // fallback must be added before that button.
        fallbackImage.setId(R.id.adlayout);

        Drawable offlineBanner = getOfflineBanner();

        if (offlineBanner != null) {
            fallbackImage.setImageDrawable(offlineBanner);
        }

        fallbackImage.setOnClickListener(new FallbackClickListener(this));

        container.addView(fallbackImage, buildAdLayoutParams());

        if (!fullWidth && removeAdsEnabled) {
            RelativeLayout.LayoutParams removeAdsParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            int bottomPadding = 0;
            int leftPadding = 0;
            int rightPadding = 0;
            int topPadding = 0;

            // put the ad on the outside and the remove button on the inside
            if (verticalAlignRule == RelativeLayout.ALIGN_PARENT_BOTTOM) {
                removeAdsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                topPadding = padding;
            } else {
                removeAdsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomPadding = padding;
            }

            // The button goes beside the fallback image on the inner side, with padding only on
            // the edges facing the screen centre.
            if (horizontalAlignRule == RelativeLayout.ALIGN_PARENT_RIGHT) {
                removeAdsParams.addRule(RelativeLayout.LEFT_OF, fallbackImage.getId());
                leftPadding = padding;
            } else {
                removeAdsParams.addRule(RelativeLayout.RIGHT_OF, fallbackImage.getId());
                rightPadding = padding;
            }

            removeAdsButton.setPadding(leftPadding, topPadding, rightPadding,
                    bottomPadding);

            container.addView(removeAdsButton, removeAdsParams);
        }

        FrameworkWrapper.addView(container);
    }

    /**
     * Full-width mode wraps content; otherwise the unscaled requested size is multiplied by
     * density, the same sizing used for both the fallback and any ad view.
     */
    private RelativeLayout.LayoutParams buildAdLayoutParams() {
        DisplayMetrics displayMetrics = FrameworkWrapper.getDisplayMetrics();
        int width = fullWidth ? RelativeLayout.LayoutParams.WRAP_CONTENT
                : (int) (requestedSize.x * displayMetrics.density);
        int height = fullWidth ? RelativeLayout.LayoutParams.WRAP_CONTENT
                : (int) (requestedSize.y * displayMetrics.density);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height);
        params.addRule(horizontalAlignRule);
        params.addRule(verticalAlignRule);

        return params;
    }

    /**
     * Picks the bundled size closest to the unscaled request by summed width and height
     * difference; a 300x250 request scores 220, 358 and 588 against the three sizes and loads
     * "offline_banner_320x50".
     */
    private Drawable getOfflineBanner() {
        Resources resources = FrameworkWrapper.getActivity().getResources();

        int minDiff = 1000000;
        Point result = null;
        int size = sizes.size();

        for (int i = 0; i < size; i++) {
            Point p = sizes.get(i);
            int diff = Math.abs(p.x - requestedSize.x)
                    + Math.abs(p.y - requestedSize.y);
            if (diff < minDiff) {
                minDiff = diff;
                result = p;

                if (diff == 0) {
                    break;
                }
            }
        }

        // Reached only when no size scores below 1000000, and then falls back to the first size.
        if (result == null) {
            result = sizes.get(0);
        }

        // construct the resource ID
        int resourceId = resources.getIdentifier("offline_banner_" + result.x
                + "x" + result.y, "drawable", FrameworkWrapper.getPackageName());

        // getIdentifier returns 0 when no such resource exists
        if (resourceId <= 0) {
            return null;
        }

        return resources.getDrawable(resourceId);
    }

    public void adFailed() {
        if (fallbackImage != null) {
            fallbackImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the fallback's layout box, which the remove button's
     * LEFT_OF/RIGHT_OF rule is anchored to.
     */
    public void adReceived() {
        if (fallbackImage != null) {
            fallbackImage.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void removeFromSuperView() {
        FrameworkWrapper.removeView(container);
    }

    /**
     * Adding a new ad view does not hide the fallback; adReceived() does that.
     */
    public void setAdView(View newAdView) {
        if (adView != null) {
            container.removeView(adView);
        }

        adView = newAdView;

        if (adView != null) {
            container.addView(adView, buildAdLayoutParams());

            // Brings the button back above the newly added ad view so the banner cannot cover it.
            if (removeAdsButton != null) {
                container.bringChildToFront(removeAdsButton);
            }
        }
        
        if (adView == null) {
            // restore ad fallback
            if (fallbackImage != null) {
                fallbackImage.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns without change when there is no button, it is already spinning, or it was hidden by
     * stopRemoveAdButtonAnimation(false).
     */
    public void startRemoveAdButtonAnimation() {
        if (removeAdsButton == null || removeButtonSpinning
                || removeAdsButton.getVisibility() == View.INVISIBLE) {
            return;
        }

        removeButtonSpinning = true;

        // show spinner for remove ad button
        removeAdsButton.setClickable(false);
        removeAdsButton.setImageResource(R.drawable.remove_ads_spinner);

        int leftPadding = removeAdsButton.getPaddingLeft();
        int rightPadding = removeAdsButton.getPaddingRight();

        float pivotX = 0.5f;

        // With uneven padding the pivot moves to the centre of the drawn image: width 100, left
        // 20, right 0 gives (100 - 0 + 20) / 200 = 0.6.
        if (leftPadding != rightPadding) {
            int width = removeAdsButton.getWidth();
            pivotX = (width - rightPadding + leftPadding) / (2.0f * width);
        }

        int topPadding = removeAdsButton.getPaddingTop();
        int bottomPadding = removeAdsButton.getPaddingBottom();

        float pivotY = 0.5f;

        if (topPadding != bottomPadding) {
            int height = removeAdsButton.getHeight();
            pivotY = (height - bottomPadding + topPadding) / (2.0f * height);
        }

        // Turns once every 750 ms at constant speed and repeats until cleared.
        RotateAnimation rotation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setRepeatMode(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(750);

        removeAdsButton.startAnimation(rotation);
    }

    /**
     * @param keepButton
     *            true to make the remove ads button clickable again, false
     *            to hide it
     */
    public void stopRemoveAdButtonAnimation(boolean keepButton) {
        if (removeAdsButton == null || !removeButtonSpinning) {
            return;
        }

        removeButtonSpinning = false;

        removeAdsButton.clearAnimation();
        removeAdsButton.setImageResource(R.drawable.remove_ads_button);

        // A hidden button also blocks later spin starts through the visibility check in
        // startRemoveAdButtonAnimation().
        if (!keepButton) {
            removeAdsButton.setVisibility(View.INVISIBLE);
        } else {
            removeAdsButton.setClickable(true);
        }
    }
}
