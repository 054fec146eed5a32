/*
 * Static checks that decide whether a native ad layout may be shown. isAdValid collects the marked
 * text and image views under the root, keyed by element or kind. It requires a visible title,
 * content or promotion name, plus a visible PR view and an ad image unless that is optional. It
 * then walks each one's ancestors through a parent validator chosen once from the SDK level.
 * isViewValid checks one view as it reports being shown: visibility and alpha for text, and image
 * presence plus scale, crop and aspect-ratio limits for images. isAdValid and isViewValid report
 * each failure through ErrorReporter with an ErrorCode before returning false.
 */
package net.nend.android;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.HashMap;

final class NativeAdValidator {

    /**
     * Chosen once per process in the static block. API 21 and up also checks translationZ, API 11
     * and up checks scale, rotation and translation, and below that only visibility is checked;
     * each level delegates to the one beneath it.
     */
    private static BaseParentValidator platform;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 21) {
            platform = new ApiLevel21Validator();
        } else if (sdkInt >= 11) {
            platform = new ApiLevel11Validator();
        } else {
            platform = new BaseParentValidator();
        }
    }

    /**
     * Views of other types pass unchecked. For text, a zero view alpha (Honeycomb and later), a
     * transparent text color or a zero paint alpha all count as invisible.
     */
    static boolean isViewValid(View v) {
        if (v instanceof NendAdNativeTextView) {
            NendAdNativeTextView textView = (NendAdNativeTextView) v;
            AdElement adElement = textView.getAdElement();
            if (adElement == null) {
                ErrorReporter.report(ErrorCode.ERR_UNEXPECTED);
                return false;
            }
            if ((textView.getVisibility() == View.GONE) || (textView.getVisibility() == View.INVISIBLE)) {
                ErrorReporter.report(ErrorCode.ERR_VALIDATION_VISIBILITY, adElement.name());
                return false;
            } else if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (textView.getAlpha() == 0))
                    || (textView.getCurrentTextColor() == Color.TRANSPARENT)
                    || (textView.getPaint().getAlpha() == 0)) {
                ErrorReporter.report(ErrorCode.ERR_VALIDATION_ALPHA, adElement.name());
                return false;
            }
        } else if (v instanceof NendAdNativeImageView) {
            NendAdNativeImageView imageView = (NendAdNativeImageView) v;
            ImageKind adElement = imageView.getImageKind();
            if (adElement == null) {
                ErrorReporter.report(ErrorCode.ERR_UNEXPECTED);
                return false;
            }
            if (imageView.getImage() == null) {
                ErrorReporter.report(ErrorCode.ERR_VALIDATION_NO_IMAGE, adElement.name());
                return false;
            } else if ((imageView.getVisibility() == View.GONE) || (imageView.getVisibility() == View.INVISIBLE)) {
                ErrorReporter.report(ErrorCode.ERR_VALIDATION_VISIBILITY, adElement.name());
                return false;
            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (imageView.getAlpha() == 0)) {
                ErrorReporter.report(ErrorCode.ERR_VALIDATION_ALPHA, adElement.name());
                return false;
            }

            // The view size is converted from pixels to dp and compared with the image's own
            // dimensions. For example, density 2 and a 400x200 px view give 200x100 dp, and a
            // 400x200 image then gives ratioW 0.5 and ratioH 0.5.
            final DisplayMetrics displayMetrics = imageView.getResources().getDisplayMetrics();
            float dp = displayMetrics.density;
            final float srcW = imageView.getImageWidth();
            final float srcH = imageView.getImageHeight();
            final float dstW = imageView.getWidth() / dp;
            final float dstH = imageView.getHeight() / dp;
            final float ratioW = dstW / srcW;
            final float ratioH = dstH / srcH;

            // CENTER and CENTER_CROP check scale and crop, FIT_XY checks scale and aspect ratio,
            // and every other scale type checks scale only.
            int enableFlag = 0;
            switch (imageView.getScaleType()) {
                case CENTER_CROP: // same handling
                case CENTER: {
                    enableFlag |= ImageScaleFlag.SCALE.getFlag();
                    enableFlag |= ImageScaleFlag.CROP.getFlag();
                    break;
                }
                case FIT_XY:
                    enableFlag |= ImageScaleFlag.SCALE.getFlag();
                    enableFlag |= ImageScaleFlag.RATIO.getFlag();
                    break;
                default:
                    enableFlag |= ImageScaleFlag.SCALE.getFlag();
                    break;
            }

            // Scale
            if ((enableFlag & ImageScaleFlag.SCALE.getFlag()) != 0) {
                // The smaller ratio is the scale that fits the whole image inside the view; logos
                // skip this check. For example, ratios 0.5 and 0.8 give 0.5, which lies within
                // AD's 0.3 to 1.5, while ratios 0.25 and 0.8 give 0.25 and fail.
                if (adElement != ImageKind.LOGO) {
                    float scale = (ratioH < ratioW) ? ratioH : ratioW;
                    if (scale < adElement.getMinScale() || adElement.getMaxScale() < scale) {
                        ErrorReporter.report(ErrorCode.ERR_VALIDATION_SCALE, adElement.name());
                        return false;
                    }
                }
            }

            // Cropping
            if ((enableFlag & ImageScaleFlag.CROP.getFlag()) != 0) {
                // The larger ratio is the scale that fills the view, and p1 and p2 are the
                // fractions of the magnified height and width that fall outside it. A 100x100
                // image in a 200x150 dp view gives scale 2, a 200x200 magnified image and p1 = 50
                // / 200 = 0.25. That is above AD's 0.12, so it fails; a logo fails on any crop at
                // all.
                float scale = (ratioH < ratioW) ? ratioW : ratioH;
                float magH = srcH * scale;
                float magW = srcW * scale;

                if ((dstH < magH) || (dstW < magW)) {
                    float p1 = (magH - dstH) / magH;
                    float p2 = (magW - dstW) / magW;
                    if (adElement == ImageKind.LOGO) {
                        ErrorReporter.report(ErrorCode.ERR_VALIDATION_CROP, adElement.name());
                        return false;
                    } else if ((p1 > adElement.getCropTolerance()) || (p2 > adElement.getCropTolerance())) {
                        ErrorReporter.report(ErrorCode.ERR_VALIDATION_CROP, adElement.name());
                        return false;
                    }
                }
            }

            // Aspect ratio
            if ((enableFlag & ImageScaleFlag.RATIO.getFlag()) != 0) {
                // This is an exact float comparison of height-to-width ratios, because FIT_XY
                // stretches the image to the view. A 100x50 image in a 200x100 view gives 0.5 on
                // both sides and passes.
                if ((srcH / srcW) != (dstH / dstW)) {
                    ErrorReporter.report(ErrorCode.ERR_VALIDATION_ASPECT_RATIO, adElement.name());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A null view returns true, so absent optional views pass. Each ViewGroup parent is checked,
     * up to and including the one with id android.R.id.content; a parent that is not a View ends
     * the walk with true. checkTransform only decides whether a failure is reported.
     */
    private static boolean isParentValid(View v, boolean checkVisibility, boolean checkTransform) {
        View parent;
        while (v != null) {
            ViewParent viewParent = v.getParent();
            if (viewParent == null) {
                break;
            }

            if ((viewParent instanceof ViewGroup)) {
                ErrorCode err = platform.checkParentView((ViewGroup) viewParent, checkVisibility);
                if (err != null) {
                    if (checkTransform) {
                        ErrorReporter.report(err);
                    }
                    return false;
                }
            }

            try {
                parent = (View)v.getParent();
            } catch (ClassCastException e) {
                return true;
            }
            if (parent.getId() == android.R.id.content) {
                break;
            }
            v = parent;
        }
        return true;
    }

    /**
     * When hasAdView is true, the ad image is neither required nor walked. The logo and action
     * button are optional: absent ones pass, and their ancestors are checked only by the transform
     * rules, not for visibility.
     */
    static boolean isAdValid(AdViewHolder holder, boolean hasAdView, boolean checkTransform) {
        HashMap<Enum, View> views = new HashMap<>();
        collectViews(holder.rootView, views);
        if ((views.get(AdElement.TITLE) != null && views.get(AdElement.TITLE).getVisibility() == View.VISIBLE)
                || (views.get(AdElement.CONTENT) != null && views.get(AdElement.CONTENT).getVisibility() == View.VISIBLE)
                || (views.get(AdElement.PROMOTION_NAME) != null && views.get(AdElement.PROMOTION_NAME).getVisibility() == View.VISIBLE)) {

            // All three are walked once any one is visible; an absent one passes because
            // isParentValid accepts null.
            if (!(isParentValid(views.get(AdElement.TITLE), true, true))
                    || !(isParentValid(views.get(AdElement.CONTENT), true, true))
                    || !(isParentValid(views.get(AdElement.PROMOTION_NAME), true, true))) {
                return false;
            }

        } else {
            ErrorReporter.report(ErrorCode.ERR_VALIDATION_REQUIRED, "title, content, or promotion name text.");
            return false;
        }
        if ((views.get(AdElement.PR) == null) || (views.get(AdElement.PR).getVisibility() != View.VISIBLE)) {
            ErrorReporter.report(ErrorCode.ERR_VALIDATION_REQUIRED, "pr text.");
            return false;
        }

        if (!(isParentValid(views.get(AdElement.PR), true, true))) {
            return false;
        }

        if (!hasAdView
                && ((views.get(ImageKind.AD) == null || views.get(ImageKind.AD).getVisibility() != View.VISIBLE))) {
            ErrorReporter.report(ErrorCode.ERR_VALIDATION_REQUIRED, "ad image.");
            return false;
        }

        if (!hasAdView
                && !(isParentValid(views.get(ImageKind.AD), true, true))) {
            return false;
        }

        return isParentValid(views.get(ImageKind.LOGO), false, true)
                && isParentValid(views.get(AdElement.ACTION_BUTTON), false, true);
    }

    /**
     * @param holder nend ad holder
     * @return true if any of ad assets are missing.
     */
    static boolean isMissingViews(AdViewHolder holder, boolean skipAdCheck) {
        // Looks only at the holder's fields for null, not at visibility or ancestors, and reports
        // nothing.
        return (holder.titleView == null && holder.contentView == null && holder.promotionNameView == null)
            || holder.prView == null || (!skipAdCheck && holder.adImageView == null);
    }

    /**
     * Only exact classes match (getClass ==), so subclasses are ignored and the root itself is
     * never added; nested groups recurse. A later view of the same element replaces an earlier
     * one. AdElement and ImageKind keys share one map because constants of different enums are
     * never equal.
     */
    private static void collectViews(final View view, final HashMap<Enum, View> map) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                final View currentView = viewGroup.getChildAt(i);
                if (currentView instanceof  ViewGroup) {
                    collectViews(currentView, map);
                } else {
                    if (currentView.getClass() == NendAdNativeTextView.class) {
                        NendAdNativeTextView textView = (NendAdNativeTextView) currentView;
                        map.put(textView.getAdElement(), textView);
                    } else if (currentView.getClass() == NendAdNativeImageView.class) {
                        NendAdNativeImageView imageView = (NendAdNativeImageView) currentView;
                        map.put(imageView.getImageKind(), imageView);
                    }
                }
            }
        }
    }

    /**
     * Returns null to mean the parent passes.
     */
    static class BaseParentValidator {
        public ErrorCode checkParentView(ViewGroup v, boolean checkVisibility) {
            if (checkVisibility && (v.getVisibility() != View.VISIBLE)) {
                return ErrorCode.ERR_VALIDATION_PARENT_VIEW_VISIBILITY;
            }
            return null;
        }
    }

    /**
     * The transform checks run whether or not checkVisibility is set, in the order scale,
     * rotation, translation, before falling through to the visibility check. Any value other than
     * the identity fails, with no tolerance.
     */
    static class ApiLevel11Validator extends BaseParentValidator {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public ErrorCode checkParentView(ViewGroup v, boolean checkVisibility) {
            if (v.getScaleX() != 1 || v.getScaleY() != 1) {
                return ErrorCode.ERR_VALIDATION_PARENT_VIEW_SCALE;
            } else if ((v.getRotation() != 0) || (v.getRotationX() != 0) || (v.getRotationY() != 0)) {
                return ErrorCode.ERR_VALIDATION_PARENT_VIEW_ROTATION;
            } else if (v.getTranslationX() != 0 || v.getTranslationY() != 0) {
                return ErrorCode.ERR_VALIDATION_PARENT_VIEW_TRANSLATION;
            }
            return super.checkParentView(v, checkVisibility);
        }
    }

    /**
     * A nonzero translationZ reports the same code as an X or Y translation.
     */
    static final class ApiLevel21Validator extends ApiLevel11Validator {
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public ErrorCode checkParentView(ViewGroup v, boolean checkVisibility) {
            if (v.getTranslationZ() != 0) {
                return ErrorCode.ERR_VALIDATION_PARENT_VIEW_TRANSLATION;
            }
            return super.checkParentView(v, checkVisibility);
        }
    }

    /**
     * Keys for text views in collectViews' map, read from each view's getAdElement.
     */
    enum AdElement {
        PR,
        ACTION_BUTTON,
        PROMOTION_NAME,
        PROMOTION_URL,
        TITLE,
        CONTENT
    }

    /**
     * Per-kind limits used by isViewValid: AD may lose up to 12% of its height or width to
     * cropping and must fit at a scale from 0.3 to 1.5.
     */
    enum ImageKind {
        LOGO(0f, 0f, 0f),
        AD(0.12f, 0.3f, 1.5f);

        /** max ratio of the image that may be cropped away */
        private float cropTolerance;

        /** min allowed scale */
        private float minScale;

        /** max allowed scale */
        private float maxScale;

        ImageKind(float cropTolerance, float minScale, float maxScale) {
            this.cropTolerance = cropTolerance;
            this.minScale = minScale;
            this.maxScale = maxScale;
        }

        float getCropTolerance() {
            return this.cropTolerance;
        }

        float getMinScale() {
            return this.minScale;
        }

        float getMaxScale() {
            return this.maxScale;
        }
    }

    /**
     * Distinct bits, so several can be OR-ed into one enableFlag and tested with AND.
     */
    enum ImageScaleFlag {
        SCALE(0x01),
        CROP(0x02),
        RATIO(0x04);

        private int flag;

        ImageScaleFlag(int flag) {
            this.flag = flag;
        }

        int getFlag() {
            return flag;
        }
    }
}
