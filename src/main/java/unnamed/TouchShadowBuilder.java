/*
 * Lets the base builder size the shadow from the view, then replaces only the touch point, so the
 * shadow stays under the finger at the spot where the drag began.
 */
package unnamed;

import android.graphics.Point;
import android.view.View;

/**
 * Drag shadow of the whole view, held at the point where it was touched.
 */
public class TouchShadowBuilder extends View.DragShadowBuilder {

    private final Point touchPoint;

    public TouchShadowBuilder(View view, Point touchPoint) {
        super(view);
        this.touchPoint = touchPoint;
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
        // Must follow the super call, which writes its own default touch point, the view's centre,
        // into the same object.
        shadowTouchPoint.set(touchPoint.x, touchPoint.y);
    }
}
