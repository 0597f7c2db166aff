/*
 * Image view that draws its drawable through its own Matrix. fitImage resets the matrix so the
 * whole image is centred and fitted at scale 1 whenever the drawable or the view size changes.
 * Touch events feed a ScaleGestureDetector for pinch zoom between 1x and 4x around the pinch
 * focus, and single-finger moves pan while zoomed. After each change keepInView shifts the matrix
 * so no gap shows at an edge. The scale field must stay in step with the matrix, and
 * canScrollHorizontally reads both.
 */
package edu.lannerel.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// An ImageView fitted to its size that zooms with two fingers (up to 4x) and pans with one when zoomed
public class TouchImageView extends ImageView {
    /**
     * Upper zoom bound, relative to the fitted size.
     */
    static final float MAX_SCALE = 4f;

    Matrix matrix;
    ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted image, 1 meaning fitted; only the factor applied to the matrix
     * is derived from it.
     */
    float scale = 1f;
    /**
     * Last pointer position; a pan moves the image by the difference from it.
     */
    float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Worked example: scale 3 with gesture factor 1.5 gives 4.5, clamped to 4, so
                // factor = 4/3 and the matrix grows only up to the limit; pinching below the
                // fitted size clamps at 1.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                // Scaling about the focus point keeps the content under the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the super constructor may set the src drawable before init()
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, and getWidth() is 0 before the first layout, so the
        // real fit happens here.
        fitImage();
    }

    // Whole image centred in the view at scale 1
    private void fitImage() {
        Drawable d = getDrawable();
        scale = 1f;
        matrix.reset();
        // With no drawable, a drawable without an intrinsic size, or a view not yet laid out, the
        // matrix stays the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    /**
     * Image bounds in view coordinates: the drawable's intrinsic rectangle mapped through the
     * current matrix. Callers check that a drawable exists first.
     */
    private RectF imageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    // No empty margins beside a zoomed image; centred on an axis where it is smaller than the view
    private void keepInView() {
        if (getDrawable() != null) {
            RectF rect = imageRect();
            float dx = 0, dy = 0;
            if (rect.width() <= getWidth()) {
                // Worked example: view 1000 wide, image 600 wide at left 100 gives dx = 200 - 100
                // = 100, which moves left to 200 and centres it.
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                // An image wider than the view that leaves a gap on the left is moved until its
                // left edge meets the view's left edge.
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        // Applied even without a drawable so the view always draws with the current matrix.
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can recognise a pinch; the pan below checks
        // isInProgress to stay out of its way.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger, outside a pinch, and only when zoomed; at scale 1 the
                // fitted image has nowhere to move.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                // Updated even when no pan happens so a pan that starts later doesn't jump by the
                // distance already moved.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // continue the pan from the finger that stays
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what makes the following MOVE events
        // arrive here.
        return true;
    }

    // Lets a ViewPager swipe to the next image only when the zoomed image is at its edge
    @Override
    public boolean canScrollHorizontally(int direction) {
        // A fitted image can't move sideways, so a parent may take the swipe at once.
        if (scale <= 1f || getDrawable() == null) {
            return false;
        }
        RectF rect = imageRect();
        // A negative direction asks whether hidden content lies to the left; the 1 px slack keeps
        // rounding at the edge from blocking the parent's swipe.
        return direction < 0 ? rect.left < -1f : rect.right > getWidth() + 1f;
    }
}
