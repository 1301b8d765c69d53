/*
 * Renderable drop zone drawn as a 100 by 100 scaled-unit outlined square whose stroke shows its
 * state. dropEnter and dropLeave set and clear the hover flag, and draw gives that flag priority
 * over the public play flag, falling back to a thin gray outline. receiveDrop clears the hover
 * state and triggers the dropped renderable's performClick, always reporting the drop as accepted.
 */
package com.allatra.android.cardgame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class TrickDropTarget extends Renderable {

    public boolean play = false;
    /**
     * Refilled from x, y and the size on every draw, so moving the target needs no other update.
     */
    RectF bounds = new RectF();
    Paint paint,dropPaint,playPaint;
    boolean doDrop;
    
    public TrickDropTarget()
    {
        paint = new Paint();
        paint.setColor(0xFFCCCCCC);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * ScreenDensity.Scale);        
        
        dropPaint = new Paint();
        dropPaint.setColor(0xFFFFFF00);
        dropPaint.setStyle(Paint.Style.STROKE);
        dropPaint.setStrokeWidth(4 *ScreenDensity.Scale);
        
        playPaint = new Paint();
        playPaint.setColor(0xFF00FF00);
        playPaint.setStyle(Paint.Style.STROKE);
        playPaint.setStrokeWidth(3 *ScreenDensity.Scale);
        
        mWidth  =  100*ScreenDensity.Scale;
        mHeight =  100*ScreenDensity.Scale;
        dropTarget = true;
    }

    /**
     * Draw this renderable to the canvas.
     * 
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        bounds.left = x;
        bounds.top  = y;
        bounds.right = x + mWidth;
        bounds.bottom = y + mHeight;

        if (doDrop) {
            canvas.drawRect(bounds, dropPaint);
        }
        else if (play)  {
            canvas.drawRect(bounds, playPaint);
        }
        else {
            canvas.drawRect(bounds, paint);
        }
    }


    @Override
    public void dropEnter(Renderable r) {
        this.doDrop = true;
    }

    @Override
    public void dropLeave() {
        this.doDrop = false;
    }

    @Override
    public boolean receiveDrop(Renderable r) {
        // Cleared here as well, so the yellow hover outline does not stay after a completed drop.
        doDrop = false;
        r.performClick();
        return true;
    }
}
