/*
 * Signature pad that collects touch strokes into one Path and draws it in black, anti-aliased,
 * with a 5-pixel round-joined stroke. Touch down starts a new subpath, and move and up events
 * extend it through every batched sample. Only the rectangle around the new segment is
 * invalidated. clear drops every stroke, and saveToBitmap renders a given view into a bitmap,
 * typically to capture the signature.
 */
package biz.pridevel.paddysystem.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SignView extends View {

    private final String TAG = SignView.class.getSimpleName();
    private Paint paint;
    /**
     * Holds every stroke since the last clear. Each ACTION_DOWN starts a new subpath with moveTo,
     * so separate strokes are not joined.
     */
    private Path path;
    /**
     * Reused across events instead of being allocated per event; it holds the dirty rectangle of
     * the latest segment.
     */
    private final RectF bounds = new RectF();
    /**
     * The previous touch point, which seeds the dirty rectangle of the next segment.
     */
    private float lastX;
    private float lastY;

    public SignView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.path = new Path();
        new StringBuilder(String.valueOf(TAG)).append(" constructor method");
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5f);
    }

    /**
     * Renders the given view, which need not be this one, into a new ARGB_8888 bitmap of its
     * current size. A view not yet laid out has a width or height of 0, so createBitmap throws and
     * the catch returns null. Callers must therefore check for null.
     */
    public final Bitmap saveToBitmap(final View view) {
        new StringBuilder(String.valueOf(TAG)).append(" save() method");
        Bitmap mBitmap = null;

        new StringBuilder(String.valueOf(TAG)).append(" Width = ").append(view.getWidth());
        new StringBuilder(String.valueOf(TAG)).append(" Height = ").append(view.getHeight());

        try {
            mBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            view.draw(canvas);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            mBitmap = null;
        }

        return mBitmap;
    }

    public final void clear() {
        // Resetting the path removes all strokes, and invalidate redraws the whole view blank.
        path.reset();
        invalidate();
    }

    // onDraw() calls when invalidate() gets called
    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean consumed;

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            // Returning true on down is what makes the view receive the following move and up
            // events of the gesture.
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                consumed = true;
                break;

            case MotionEvent.ACTION_UP:
            // Up is handled like move, so the lift-off point is added to the stroke.
            case MotionEvent.ACTION_MOVE:
                // The dirty rectangle starts as the box spanning the previous and current points,
                // then widens to cover each historical sample.
                bounds.left = Math.min(lastX, x);
                bounds.right = Math.max(lastX, x);
                bounds.top = Math.min(lastY, y);
                bounds.bottom = Math.max(lastY, y);

                float historicalX;
                float historicalY;

                // Historical samples are the intermediate points the platform batched into this
                // event. They are added oldest first so the line follows the finger before
                // reaching the current point.
                for (int i = 0, historySize = event.getHistorySize(); i < historySize; i++) {
                    historicalX = event.getHistoricalX(i);
                    historicalY = event.getHistoricalY(i);

                    if (historicalX < bounds.left) {
                        bounds.left = historicalX;
                    } else if (historicalX > bounds.right) {
                        bounds.right = historicalX;
                    }

                    if (historicalY < bounds.top) {
                        bounds.top = historicalY;
                    } else if (historicalY > bounds.bottom) {
                        bounds.bottom = historicalY;
                    }

                    path.lineTo(historicalX, historicalY);
                }

                path.lineTo(x, y);
                // Must match the paint's stroke width, since the rectangle is padded by half of it
                // on each side. For a left edge of 100 and a right edge of 200, the invalidated
                // span is (int) 97.5 = 97 to (int) 202.5 = 202.
                float strokeWidth = 5f;

                invalidate(
                        (int) (bounds.left - (strokeWidth / 2)),
                        (int) (bounds.top - (strokeWidth / 2)),
                        (int) (bounds.right + (strokeWidth / 2)),
                        (int) (bounds.bottom + (strokeWidth / 2)));

                lastX = x;
                lastY = y;
                consumed = true;
                break;

            default:
                // The action is not masked, so cancel and multi-touch pointer actions land here
                // and are not consumed.
                new StringBuilder("Ignored touch event : ").append(event.toString());
                consumed = false;
                break;
        }

        return consumed;
    }
}
