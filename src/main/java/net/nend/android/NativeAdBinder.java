/*
 * Binds a NendAdNative's texts and images into the views of an AdViewHolder and tracks when those
 * views report being shown. bindAd validates the layout, attaches click listeners and registers
 * this binder as the NativeAdListener of each view it fills. Images come from the ad's bitmap
 * cache or from an ImageLoader task. Views report through onViewShown, and the PR view also does
 * so on click. When the count of distinct reporting view ids matches the count of filled views,
 * the ad is told it is shown. A validation failure calls clearAd, which cancels pending image
 * loads, clears the holder and marks the ad not shown.
 */
package net.nend.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;

import java.util.HashSet;
import java.util.concurrent.Future;

final class NativeAdBinder implements NativeAdListener {
    /**
     * The ad from the latest non-null bindAd call. Listeners and image callbacks read this field,
     * so a late callback acts on whatever ad is bound when it runs.
     */
    NendAdNative nendAd;
    /**
     * Static, so BitmapFactory decoding is serialized across every NativeAdBinder instance, not
     * only within one.
     */
    private static final Object[] emptyLock = new Object[0];
    /**
     * Most recent logo load, kept so clearAd can cancel it.
     */
    private Future<Bitmap> logoFuture;
    /**
     * Most recent ad-image load, likewise cancelled by clearAd.
     */
    private Future<Bitmap> adFuture;
    private AdViewHolder holder;

    /**
     * Views that have reported through onViewShown, keyed by view id. Only the first view seen for
     * an id is kept, so its size counts distinct ids.
     */
    private SparseArray<View> viewsById;
    /**
     * Views that bindText or bindImage filled, that is, the views expected to report;
     * checkAllShown compares its size with viewsById.
     */
    private HashSet<View> shownViews;

    /**
     * Guards the one-time shown-state change for each bind.
     */
    private boolean allShown;
    /**
     * Nearest RecyclerView ancestor, located on the first onViewShown; bindAd does not reset it.
     */
    private RecyclerView recyclerView;

    NativeAdBinder() {
        allShown = false;
    }

    /**
     * A null ad returns at once and leaves the previous binding in place. Validation runs after
     * nendAd is assigned because it reads isAdImageOptional, and before any listener or content is
     * set.
     */
    void bindAd(AdViewHolder holder, NendAdNative ad) {
        if (ad == null) {
            return;
        }

        // Fresh collections and shown state on each bind, so a previous ad does not carry over.
        viewsById = new SparseArray<>();
        shownViews = new HashSet<>();
        allShown = false;

        nendAd = ad;
        this.holder = holder;

        // Passing isAdImageOptional as hasAdView means an optional ad image is neither required
        // nor checked. On failure, clearAd still clears the holder and cancels loads left from an
        // earlier bind.
        if (!NativeAdValidator.isAdValid(this.holder, nendAd.isAdImageOptional(), true)) {
            clearAd();
            return;
        }

        // A click on the root opens the ad, while a click on the PR view goes through
        // AttachListener into onViewShown instead.
        this.holder.rootView.setOnClickListener(clickListener);
        this.holder.prView.setOnClickListener(attachListener);

        bindText(this.holder.titleView, nendAd.getTitleText());
        bindText(this.holder.contentView, nendAd.getContentText());
        bindText(this.holder.promotionUrlView, nendAd.getPromotionUrl());
        bindText(this.holder.promotionNameView, nendAd.getPromotionName());

        // The PR view shows the holder's prText rather than text from the ad.
        bindText(this.holder.prView, this.holder.prText);

        bindText(this.holder.actionButtonView, nendAd.getActionText());

        bindImage(this.holder.adImageView, nendAd.getAdImageUrl(), nendAd.getAdImageWidth(), nendAd.getAdImageHeight(), nendAd);
        bindImage(this.holder.logoImageView, nendAd.getLogoImageUrl(), nendAd.getLogoImageWidth(), nendAd.getLogoImageHeight(), nendAd);
    }

    /**
     * Cancels both pending loads with interruption, clears the holder's views and reports the ad
     * as not shown for the root view. The tracking sets are left as they are until the next
     * bindAd.
     */
    void clearAd() {
        if (adFuture != null) {
            adFuture.cancel(true);
        }
        if (logoFuture != null) {
            logoFuture.cancel(true);
        }
        if (holder != null) {
            holder.clear();
        }
        if (nendAd != null) {
            nendAd.onShownStateChanged(false, holder.rootView);
        }
    }

    /**
     * Hidden views and empty texts are skipped before being added to shownViews, so checkAllShown
     * never waits for them. For example, an empty promotion URL leaves its view out, and one fewer
     * report is needed.
     */
    private void bindText(final NendAdNativeTextView textView, String text) {
        if (textView == null || textView.getVisibility() != View.VISIBLE || TextUtils.isEmpty(text)) {
            return;
        }
        shownViews.add(textView);
        textView.setNativeAdListener(this);

        textView.setAdText(text);
    }

    /**
     * The view joins shownViews before its image exists. A cache hit sets the image at once; a
     * miss starts an asynchronous load whose callback sets it later. In either case this binder
     * becomes the view's listener.
     */
    private void bindImage(final NendAdNativeImageView imageView, final String url, final int originalWidth, final int originalHeight, final NendAdNative nativeAd) {
        if (imageView == null || imageView.getVisibility() != View.VISIBLE || TextUtils.isEmpty(url)) {
            return;
        }
        shownViews.add(imageView);

        Bitmap bitmap = nativeAd.getCachedImage(url);

        // A recycled bitmap cannot be drawn, so it is treated like a cache miss and downloaded
        // again.
        if (bitmap == null || bitmap.isRecycled()) {
            ImageLoader.ImageRequest imageRequest = new ImageLoader.ImageRequest() {
                @Override
                public Object makeResponse(byte[] response){
                    return decodeBitmap(response);
                }

                @Override
                public String getRequestUrl() {
                    return url;
                }

                // Returns null for null data, or when decoding throws OutOfMemoryError (after
                // requesting a garbage collection) or IllegalStateException; both errors are
                // reported. A null result sends the callback into its failure branch.
                private Bitmap decodeBitmap(byte[] data) {
                    Bitmap bitmap = null;
                    if (data != null) {
                        try {
                            synchronized (emptyLock) {
                                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            }
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            ErrorReporter.report(ErrorCode.ERR_HTTP_REQUEST, e);
                        } catch (IllegalStateException e) {
                            ErrorReporter.report(ErrorCode.ERR_HTTP_REQUEST, e);
                        }
                    }
                    return bitmap;
                }
            };

            ImageLoader.ImageTask<Bitmap> imageTask = new ImageLoader.ImageTask<>(imageRequest);
            ImageLoader.ImageCallback<Bitmap> imageCallback = new ImageLoader.ImageCallback<Bitmap>() {
                @Override
                public void onComplete(Bitmap result, Exception e) {
                    // The loaded bitmap is stored in the ad's cache under its URL, so a later bind
                    // of the same ad skips the download.
                    if (result != null) {
                        imageView.setAdImage(result, originalWidth, originalHeight);
                        nendAd.putCachedImage(url, result);
                    } else {
                        // A failed ad image invalidates the whole ad. A failed logo is instead
                        // dropped from both the expected set and the holder, and the counts are
                        // rechecked because the expected count just shrank. With 4 expected and 3
                        // reported, losing the logo makes 3 of 3 and fires the shown state.
                        if (imageView.getImageKind() == NativeAdValidator.ImageKind.AD) {
                            clearAd();
                            ErrorReporter.report(ErrorCode.ERR_VALIDATION_FAILED_TO_LOAD_IMAGE);
                        } else {
                            shownViews.remove(imageView);
                            holder.removeView(imageView);
                            checkAllShown();
                        }
                    }
                }
            };

            // Only the LOGO and AD kinds start a load. The returned Future replaces the previous
            // one of that kind so clearAd can cancel it.
            if (imageView.getImageKind() == NativeAdValidator.ImageKind.LOGO) {
                logoFuture = ImageLoader.getInstance().load(imageTask, imageCallback);
            } else if (imageView.getImageKind() == NativeAdValidator.ImageKind.AD) {
                adFuture = ImageLoader.getInstance().load(imageTask, imageCallback);
            }
        } else {
            imageView.setAdImage(bitmap, originalWidth, originalHeight);
        }
        imageView.setNativeAdListener(this);
    }

    /**
     * Opens the ad's click URL with the view's context, then notifies the ad of the click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickHandler.handleClick(view.getContext(), nendAd.getClickUrl());
            nendAd.onAdClicked();
        }
    };

    private View.OnClickListener attachListener = new AttachListener(this);

    /**
     * The id is recorded before validation, so a view that fails validation still counts as
     * reported before clearAd runs. For example, if the title, PR and ad image are filled, three
     * distinct ids must report.
     */
    @Override
    public void onViewShown(View view) {
        if (viewsById.get(view.getId()) == null) {
            viewsById.append(view.getId(), view);
        }

        if (!NativeAdValidator.isViewValid(view)) {
            clearAd();
            return;
        }

        // The ancestor search runs once; later reports reuse the cached RecyclerView.
        if (recyclerView == null) {
            recyclerView = findRecyclerView(view);
        }
        checkAllShown();
    }

    /**
     * Walks up the parents until it meets a RecyclerView, a null parent, a parent that is not a
     * View (ClassCastException) or the parent whose id is android.R.id.content. Every case except
     * the first returns the current field, which is null when called from onViewShown.
     */
    private RecyclerView findRecyclerView(View view) {
        if (recyclerView == null) {
            while (true) {
                View parent;
                try {
                    if (view == null) {
                        break;
                    }
                    ViewParent viewParent = view.getParent();
                    if (viewParent == null) {
                        return recyclerView;
                    }

                    if (viewParent instanceof RecyclerView) {
                        return (RecyclerView) viewParent;
                    }
                    parent = (View)view.getParent();
                    if (parent.getId() == android.R.id.content) {
                        return recyclerView;
                    }
                } catch (ClassCastException e) {
                    return recyclerView;
                }
                view = parent;
            }
        }
        return recyclerView;
    }

    /**
     * Compares sizes only, not membership. With the title, PR and ad image filled (3), the third
     * distinct id to report triggers the calls.
     */
    private void checkAllShown() {
        if (shownViews.size() == viewsById.size()) {
            // The shown-state change fires only once per bound ad, since allShown is reset only by
            // bindAd; onAllViewsShown fires on every call that finds the counts equal.
            if (!allShown) {
                allShown = true;
                nendAd.onShownStateChanged(true, holder.rootView);
            }
            nendAd.onAllViewsShown();
        }
    }

    /**
     * Without a RecyclerView, or with a layout manager that is not linear, the ad is treated as
     * fully shown.
     */
    @Override
    public void onViewScrolled(View view) {
        if (holder == null) {
            // Not bound yet
            return;
        }

        boolean isShown = true;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                // For example, if items 2 to 5 are fully visible and the ad is at position 4, it
                // counts as shown; at position 6 the scroll is ignored.
                int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                // Only count the ad as shown while its whole item is visible
                View itemView = findItemRoot(this.holder.rootView);
                // findItemRoot climbs to the view whose LayoutParams belong to the RecyclerView,
                // since getPosition needs that item view rather than the ad's inner root.
                int adPosition = linearLayoutManager.getPosition(itemView);

                isShown = first <= adPosition && adPosition <= last;
            }
        }

        if (isShown) {
            // The scrolled view is removed from the holder, then isMissingViews rechecks the
            // holder's fields. clearAd runs if a required one is null.
            holder.removeView(view);
            boolean isValid = !NativeAdValidator.isMissingViews(holder, nendAd.isAdImageOptional());
            if (!isValid) {
                clearAd();
            }
        }
    }

    /**
     * Returns null if the walk runs past the top without meeting RecyclerView.LayoutParams, or the
     * last View reached if a parent is not a View.
     */
    private static View findItemRoot(View view) {
        while (!(view == null || view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            try {
                view = (View)view.getParent();
            } catch (ClassCastException e) {
                break;
            }
        }
        return view;
    }
}
