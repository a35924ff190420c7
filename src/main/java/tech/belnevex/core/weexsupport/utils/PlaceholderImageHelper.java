/*
 * Sizes and places an ImageView inside a FrameLayout, then sets its image from a resource or from
 * encoded bytes. Width and height arrive as strings and become pixels only when they are plain
 * runs of digits.
 */
package tech.belnevex.core.weexsupport.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows the page's placeholder image over the content: full size unless a width or height in dp
 * is given, or, as a logo, at the logo's size near the bottom.
 */
public class PlaceholderImageHelper {

    public static void showPlaceholder(Activity activity, ImageView view, String width, String height, String scaleType, int resId) {
        // The view is centred on both axes. When neither size is given, the view fills its parent.
        view.setLayoutParams(new FrameLayout.LayoutParams(size(activity, width), size(activity, height), Gravity.CENTER));
        view.setScaleType(scaleType(scaleType));
        view.setImageResource(resId);
    }

    public static void showPlaceholderBytes(Activity activity, ImageView view, byte[] image, String name, String width, String height,
                                            String logoBottomMarginDP, String isLogo, String logoWidthDP, String logoHeightDP) {
        FrameLayout.LayoutParams params;
        // Only the exact text "true" selects the logo layout. Null or "TRUE" fall through to the
        // centred layout.
        if ("true".equals(isLogo)) {
            params = new FrameLayout.LayoutParams(size(activity, logoWidthDP), size(activity, logoHeightDP),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = StringUtils.isNumeric(logoBottomMarginDP) ? dp(activity, logoBottomMarginDP) : 0;
        } else {
            params = new FrameLayout.LayoutParams(size(activity, width), size(activity, height), Gravity.CENTER);
        }
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // When the bytes can't be decoded, decodeByteArray returns null and the view is left with
        // no image. A null array throws here.
        view.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    private static int size(Activity activity, String dp) {
        // For example, "48" at density 2.0 gives 96 px, while "48dp", "-5", "" or null give
        // MATCH_PARENT.
        return StringUtils.isNumeric(dp) ? dp(activity, dp) : FrameLayout.LayoutParams.MATCH_PARENT;
    }

    private static int dp(Activity activity, String dp) {
        // The cast truncates: 33 dp at density 1.5 is 49.5, which gives 49 px. A run of digits
        // beyond int range throws NumberFormatException.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(dp), activity.getResources().getDisplayMetrics());
    }

    private static ImageView.ScaleType scaleType(String name) {
        if ("center".equals(name)) {
            return ImageView.ScaleType.CENTER;
        } else if ("fitCenter".equals(name)) {
            return ImageView.ScaleType.FIT_CENTER;
        } else if ("fitXY".equals(name)) {
            return ImageView.ScaleType.FIT_XY;
        }
        // Names are case-sensitive. Null or any other name falls back to CENTER_CROP.
        return ImageView.ScaleType.CENTER_CROP;
    }
}
