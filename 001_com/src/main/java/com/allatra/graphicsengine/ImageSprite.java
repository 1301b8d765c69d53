/*
 * Draws a bitmap sprite in one of three modes: tiled over its width and height, a source region of
 * a bitmap (or its hidden face) placed, scaled and rotated, or a background card with the bitmap
 * drawn twice on top. Bits in the inherited mState then add overlays, and mouseDown/mouseUp toggle
 * a pressed highlight. Hit testing undoes the same transform as drawing, including scale and the
 * scroller offset.
 */
package com.allatra.graphicsengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;

public class ImageSprite extends Renderable {

	/**
	 * State bit for the "Pass" bar. With DISABLED, ENABLED, SUGGESTION and SELECTED, each flag is
	 * its own bit of mState, so several can be set at once.
	 */
	public static final int kPASS = 0x10;
	protected boolean mSelected;
	/**
	 * Reused each frame by draw. In background mode it ends as the small corner rectangle, which
	 * the overlays then use.
	 */
	protected Rect mDst;
	public Bitmap mBitmap;
	public Bitmap mHiddenBitmap;
	protected Bitmap mBackground;
	
	public boolean hidden;
	public int boneValue = -1;
	
	public boolean tile;
	protected Paint mSelectedPaint;
	Paint mSelectedFramePaint  = new Paint();
	protected Paint mDisablePaint;
	protected Paint mSuggestPaint = new Paint();
	protected Paint mTextPaint = new Paint();
	protected Paint mSmallTextPaint = new Paint();
	protected Paint mBarPaint = new Paint();
	protected Paint mPaint = new Paint();
	protected Matrix matrix = new Matrix();
	public Rect srcRect;
	public
	ImageSprite(Bitmap bitmap,Rect rect, Bitmap background){
		mSelectedPaint = new Paint();
		mDst = new Rect();
		mBitmap = bitmap;
		srcRect = rect;
		mWidth = rect.width();
		mHeight = rect.height();
		// Sizes scale by ScreenDensity.Scale, so that value must be set before sprites are built.
		mTextPaint.setTextSize(20*ScreenDensity.Scale);
		mTextPaint.setFakeBoldText(true);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.MONOSPACE);
		mTextPaint.setColor(Color.WHITE);
		mSmallTextPaint.setTextSize(12*ScreenDensity.Scale);
		mSmallTextPaint.setFakeBoldText(true);
		mSmallTextPaint.setAntiAlias(true);
		mSmallTextPaint.setTypeface(Typeface.MONOSPACE);
		mSmallTextPaint.setColor(Color.WHITE);
		mBarPaint.setColor(Color.BLACK);
		mBackground = background;
		if (mDisablePaint == null){
			mDisablePaint = new Paint();
			mDisablePaint.setStyle(Style.FILL);
			mDisablePaint.setARGB(128, 128, 128, 128);
		}
		mSelectedPaint.setARGB(180, 255, 79, 0);
		mSelectedFramePaint.setARGB(255, 255, 97, 0);
		mSelectedFramePaint.setStyle(Style.STROKE);
		mSelectedFramePaint.setStrokeWidth(2*ScreenDensity.Scale);
		
		mSuggestPaint.setColor(Color.GREEN);
		mSuggestPaint.setStyle(Style.STROKE);
		mSuggestPaint.setStrokeWidth(3);

		
		
	}

	public static final int DISABLED = 0x02;
    public static final int ENABLED = 0x04;
    public static final int SUGGESTION = 0x08;
    public static final int SELECTED = 0x20;
    
    
	/**
	 * Extra offset applied after x and y in both draw and intersect, so sprites sharing one
	 * Scroller move together.
	 */
	public static class Scroller{
		public float x,y;
	}
	public Scroller scroller;
	@Override
	public void draw(Canvas canvas) {
		
		mDst.left = 0;
		mDst.right = (int)(0 + mWidth * mScale);
		mDst.top = 0;
		mDst.bottom = (int)(0 + mHeight * mScale);

		canvas.save();
		// Repeats the bitmap at its own size from the canvas origin, ignoring x, y, angle and
		// scale. A 30-pixel bitmap with mWidth 100 gets copies at 0, 30, 60 and 90. It returns
		// before any overlay is drawn.
		if (tile){
			if (!mBitmap.isRecycled()){
				float xa = 0,ya=0,width = mBitmap.getWidth(),height = mBitmap.getHeight();
				float h = mHeight,w = mWidth;
				while (ya < h){
					xa = 0;
					while (xa < w){
						try{
							canvas.drawBitmap(mBitmap, xa, ya, null);
						}catch(Exception e){
						}
						xa += width;
					}
					ya += height;
				}
			}
			canvas.restore();
			return;
		}
		matrix.reset();

		// Rotates around the scaled centre, then moves to x,y. setMatrix replaces the canvas
		// matrix rather than adding to it.
		if (angle != 0)
		matrix.postRotate(angle,mWidth/2*mScale,mHeight/2*mScale);
		matrix.postTranslate(x,y);
		if (scroller != null){
			matrix.postTranslate(scroller.x,scroller.y);
		}
		
		canvas.setMatrix(matrix);
		
		if (mBackground == null || mBackground.isRecycled()){
			
			synchronized (mBitmap) {
				if (mBitmap.isRecycled()) { canvas.restore(); return; }
				if (hidden){
					if (mHiddenBitmap.isRecycled()) { canvas.restore(); return; }
					canvas.drawBitmap(mHiddenBitmap, srcRect, mDst, mPaint);
				}else{
					canvas.drawBitmap(mBitmap, srcRect, mDst, mPaint);
				}
			}

		}else{			
			canvas.drawBitmap(mBackground, null, mDst, mPaint);
			if (mBitmap != null){
				// With mScale 2, the large copy covers x 20 to 92 and y 48 to 132, and the small
				// copy covers x 8 to 40 and y 8 to 46.
				mDst.left = (int)(10*mScale);
				mDst.right = (int)(10*mScale+36*mScale);
				mDst.top = (int)(24*mScale);
				mDst.bottom = (int)(24*mScale+42*mScale);
				canvas.drawBitmap(mBitmap, null, mDst, mPaint);
				
				mDst.left = (int)(4*mScale);
				mDst.right = (int)(4*mScale+16*mScale);
				mDst.top = (int)(4*mScale);
				mDst.bottom = (int)(4*mScale+19*mScale);
				canvas.drawBitmap(mBitmap, null, mDst, mPaint);
			}
		}

		// draw disabled (darkens the tile)
		if ((mState & DISABLED) > 0){
			canvas.drawRect(mDst, mDisablePaint);
		}
		
		// outline tile with green if suggestion
		if ((mState & SUGGESTION) > 0){
			canvas.drawRect(mDst, mSuggestPaint);
		}
		
		// outline tile if selected
		if ((mState & SELECTED) > 0){
			canvas.drawRect(mDst, mSelectedFramePaint);
		}
		
		// draw pass
		if ((mState & kPASS) > 0){
			canvas.drawRect(0, 20*ScreenDensity.Scale, mWidth, 40*ScreenDensity.Scale, mBarPaint);
			canvas.drawText("Pass", 2, 38*ScreenDensity.Scale, mTextPaint);
		}
		
		// The pressed highlight is skipped while the sprite is disabled.
		if (mSelected && ((mState & DISABLED) == 0)){
			canvas.drawRect(mDst, mSelectedPaint);
			canvas.drawRect(mDst, mSelectedFramePaint);
		}
		
		canvas.restore();
	}
	
	
	
	@Override
	public boolean intersect(float x2, float y2) {
		// Moves the scaled centre to the origin, removes the scroller offset and rotates back, so
		// a half-size check decides the hit. With x 100, mWidth 50 and mScale 1, a tap at x 120
		// maps to -5, which is inside 25, so it hits.
		Matrix m = new Matrix();
		m.reset();
		m.postTranslate(-x-mWidth*mScale/2, -y-mHeight*mScale/2);
		if (scroller != null){
			m.postTranslate(-scroller.x, -scroller.y);
		}
		m.postRotate(-angle,0,0);
		float[] points = {x2,y2};
		m.mapPoints(points);
		
		
		if (Math.abs(points[0]) < mWidth*mScale/2 && Math.abs(points[1]) < mHeight*mScale/2){
			return true;
		}
		return false;
	}



	@Override
	public void mouseDown() {
		mSelected = true;
	}



	@Override
	public void mouseUp() {
		mSelected = false;
	}

}
