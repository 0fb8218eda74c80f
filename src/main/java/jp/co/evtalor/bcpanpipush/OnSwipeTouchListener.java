/*
 * A touch listener that feeds every event to a GestureDetector and calls onSwipeRight, a no-op
 * meant to be overridden, when a fling goes to the right. FamilyBBSFragment and PosList subclass
 * it anonymously to go back.
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右スワイプ検出用のタッチリスナー。
 * onTouch は常に false を返すので、設定先のビューのタップ・スクロールはそのまま動く。
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Pixels and pixels per second. Example: a fling 150 px right and 40 px down at 500 px/s
     * fires; 80 px right, or more vertical than horizontal travel, does not.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    // 「右」スワイプ時の処理（呼び出し側で上書き）
    public void onSwipeRight() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event may be null; such a fling is ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            // A positive diffX means a rightward move; leftward flings never pass the check below.
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            if (Math.abs(diffX) > Math.abs(diffY)
                    && diffX > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                onSwipeRight();
                return true;
            }
            return false;
        }
    }
}
