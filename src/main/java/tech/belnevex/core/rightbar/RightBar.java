/*
 * A FrameLayout built in code. It holds a horizontal progress bar running from 0 to 100, 4 pixels
 * tall across the top, and a 40 dp square close container at the top right with an ImageView
 * inside. The host drives the progress, bar colours and visibility through the setters. For an
 * app's own close view, the host empties the container with prepareCustomCloseView and hands
 * getCloseViewContainer to the template.
 */
package tech.belnevex.core.rightbar;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/** The web page's top bar: a progress bar along the top and a close button at the right. */
public class RightBar extends FrameLayout {
    private final ProgressBar progressBar;
    private final FrameLayout closeContainer;
    private final ImageView closeImage;

    public interface RightBarClickListener {
        void onRightItemClick();
    }

    public RightBar(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // The 4 is in pixels, not dp, so the bar is thinner on denser screens.
        // setProgressBarParams changes the height.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, 4, Gravity.TOP));
        // Converts 40 dp to pixels; for example, at density 2.0 this gives 80. The cast truncates
        // any fraction.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        closeContainer = new FrameLayout(context);
        // Uses RIGHT rather than END, so the button stays on the right in right-to-left layouts.
        addView(closeContainer, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        closeImage = new ImageView(context);
        closeImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The image fills the container, and CENTER_INSIDE shrinks a large icon to fit while
        // leaving a small one at its own size.
        closeContainer.addView(closeImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the platform has no such dimension, which gives a height of 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Empties the close container for an app's own close view. */
    public void prepareCustomCloseView() {
        // This also removes the default close ImageView. setCloseImage and the click listener then
        // act on a view that is no longer shown.
        closeContainer.removeAllViews();
    }

    public FrameLayout getCloseViewContainer() {
        return closeContainer;
    }

    public ImageView getCloseImageView() {
        return closeImage;
    }

    public void setCloseImage(int resId) {
        closeImage.setImageResource(resId);
    }

    public void setRightItemClickListener(RightBarClickListener listener) {
        // The listener is set on the image, not the container, so a custom close view must handle
        // its own clicks. A null listener throws when the image is clicked.
        closeImage.setOnClickListener(v -> listener.onRightItemClick());
    }

    public void setRightCloseBtnVisibility(boolean visible) {
        // GONE hides whatever the container holds, whether the default image or a custom view.
        closeContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressBarColors(int backgroundColor, int progressColor) {
        // Layer 0 is the track. Layer 1 is clipped from the left by the drawable level, so a
        // progress of 30 out of 100 shows the left 30 percent.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{new ColorDrawable(backgroundColor),
                new ClipDrawable(new ColorDrawable(progressColor), Gravity.LEFT, ClipDrawable.HORIZONTAL)});
        drawable.setId(0, android.R.id.background);
        // ProgressBar finds the track and the fill layers by these two ids.
        drawable.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(drawable);
    }

    public void setProgressBarParams(int height) {
        // The height is in pixels. The layout params always exist here, because the constructor
        // added the bar with them.
        progressBar.getLayoutParams().height = height;
        progressBar.requestLayout();
    }

    public void setProgressBarVisibility(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgress(int progress) {
        // ProgressBar clamps the value to the 0 to 100 range set in the constructor.
        progressBar.setProgress(progress);
    }
}
