/*
 * Turns taps on a RecyclerView's rows into item-click callbacks. The constructor stores the
 * listener and builds a GestureDetector whose one override reports a single tap.
 * onInterceptTouchEvent feeds touch events to that detector, and when an event completes a tap
 * over a child view it passes the view and its adapter position to the listener and consumes the
 * event.
 */
package app.callbacks;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * This class is similar to default list view onItemClick method.
 * Recycler view doesn't have method to define onItemClick.
 *
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Decides whether a sequence of touch events forms a single tap; it is built once in the
     * constructor.
     */
    private GestureDetector gestureDetector;
    private RecyclerTouchListener.OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public RecyclerTouchListener(Context context, RecyclerTouchListener.OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true for the up event
                // that ends a single tap, and that is what triggers the click below.
                return true;
            }

        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // findChildViewUnder returns null when no row lies under the touch point, so such taps
        // never reach the listener.
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // Because of short-circuit evaluation, the detector sees the event only when a child lies
        // under it and a listener is set.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            return true;
        }
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		
	}
}
