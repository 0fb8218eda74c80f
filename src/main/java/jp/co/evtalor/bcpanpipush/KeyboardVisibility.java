/*
 * Reports soft-keyboard show and hide events for an activity by listening to layout passes on the
 * first child of its content view. On each pass it measures how much of the root view lies outside
 * the window's visible frame. A gap at least as large as a density-scaled threshold counts as an
 * open keyboard. The listener fires only when that open or closed state flips, never on every
 * layout.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardVisibility {

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private Activity activity;

    public KeyboardVisibility(final Activity activity) {
        this.activity = activity;
    }

    public void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        // Call this only after the activity's content view is set; with no child at index 0 this
        // view is null and the next line throws.
        final View parentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            // The threshold is 148 dp on Lollipop and later and 100 dp before that.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();
            // Starts false, so a first layout with the keyboard hidden sends no callback.
            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                float estimatedHeight = EstimatedKeyboardDP;
                DisplayMetrics metrics = parentView.getResources().getDisplayMetrics();
                int estimatedPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, estimatedHeight, metrics);
                //Obtain visible area of the screen
                parentView.getWindowVisibleDisplayFrame(rect);
                // Example: a root height of 1920 px with a visible frame from 0 to 1100 leaves 820
                // px hidden; at density 2.0 the 148 dp threshold is 296 px, so the keyboard counts
                // as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                // The keyboard is considered shown when the hidden height reaches the estimate
                boolean isShown = heightDiff >= estimatedPx;

                // Only notify on state changes
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }
}
