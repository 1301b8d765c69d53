/*
 * Draws a player panel: a rounded box showing the name, the score, one small rectangle per tile
 * held, and a points or PASS line. The box is filled blue and outlined green when active, and
 * otherwise grey with a white outline. Callers set the public fields, and draw reads them each
 * frame.
 */
package com.allatra.android.cardgame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class PlayerSprite extends Renderable {

	public String name = "";
	public int score;

	public PlayerSprite() {
		background.setARGB(200, 128, 128, 128);
		activeBackground.setARGB(200, 64, 64, 255);

		edge.setColor(Color.WHITE);
		edge.setStyle(Paint.Style.STROKE);
		edge.setStrokeWidth(3 * ScreenDensity.Scale);

		activeEdge.setColor(Color.GREEN);
		activeEdge.setStyle(Paint.Style.STROKE);
		activeEdge.setStrokeWidth(3 * ScreenDensity.Scale);

		mWidth = 80 * ScreenDensity.Scale;
		mHeight = 50 * ScreenDensity.Scale;

		text.setColor(Color.WHITE);
		text.setAntiAlias(true);
		text.setTextSize(14 * ScreenDensity.Scale);

		passText.setColor(Color.LTGRAY);
		passText.setAntiAlias(true);
		passText.setTextSize(18 * ScreenDensity.Scale);
		passText.setTypeface(Typeface.MONOSPACE);
		passText.setFakeBoldText(true);
	}

	public float topOffset;
	public boolean active;
	/**
	 * Number of tile rectangles drawn; above 8 they shrink to half size so more fit in the row.
	 */
	public int tileCount;
	/**
	 * A positive value is drawn with a plus sign and a negative value as is. Zero shows PASS if
	 * passed is set, and otherwise nothing.
	 */
	public int lastPoints;
	public boolean passed = false;

	Paint background = new Paint();
	Paint activeBackground = new Paint();
	Paint edge = new Paint();
	Paint activeEdge = new Paint();

	public RectF mDst = new RectF();
	; // Destination Rect
	protected Paint text = new Paint();
	protected Paint passText = new Paint();

	@Override
	public void draw(Canvas canvas) {

		mDst.left = x;
		// The box scales with mScale, but the corner radii and text offsets do not.
		mDst.right = (int) (x + mWidth * mScale);
		mDst.top = y;
		mDst.bottom = (int) (y + mHeight * mScale);

		canvas.drawRoundRect(mDst, 5 * ScreenDensity.Scale, 5 * ScreenDensity.Scale, background);

		if (active) {
			canvas.drawRoundRect(mDst, 5 * ScreenDensity.Scale, 5 * ScreenDensity.Scale, activeBackground);
			canvas.drawRoundRect(mDst, 5 * ScreenDensity.Scale, 5 * ScreenDensity.Scale, activeEdge);
		} else {
			canvas.drawRoundRect(mDst, 5 * ScreenDensity.Scale, 5 * ScreenDensity.Scale, background);
			canvas.drawRoundRect(mDst, 5 * ScreenDensity.Scale, 5 * ScreenDensity.Scale, edge);
		}
		canvas.drawText(name, 5 + x, y + 15 * ScreenDensity.Scale, text);
		canvas.drawText("Score: " + score, 5 + x, y + 30 * ScreenDensity.Scale, text);

		// Draw back of tiles
		int left = (int) (x + 5 * ScreenDensity.Scale);
		// The tile row starts 32 scaled pixels below y, just under the score baseline at 30.
		int ttop = (int) (y + 32 * ScreenDensity.Scale);
		int width = 7;
		int height = 14;
		int pixelWidth = width + 2;

		// Integer halving turns 7, 14 and 9 into 3, 7 and 4. With Scale 1.5 and 10 tiles, each
		// step is 6 px, so the row spans about 60 px.
		if (tileCount > 8) {
			width = width / 2;
			height = height / 2;
			pixelWidth = pixelWidth / 2;
		}

		for (int i = 0; i < tileCount; i++) {
			// Tiles are filled with the white text paint.
			canvas.drawRect(left, ttop, left + width * ScreenDensity.Scale, ttop + height * ScreenDensity.Scale, text);
			left = (int) (left + pixelWidth * ScreenDensity.Scale);
		}

		if (lastPoints > 0) {

			// The points line sits 35 scaled pixels below the tile row, 25 unscaled pixels right
			// of x.
			canvas.drawText("+" + lastPoints, 25 + x, ttop + 35 * ScreenDensity.Scale, passText);

		} else if (lastPoints < 0) {
			canvas.drawText("" + lastPoints, 25 + x, ttop + 35 * ScreenDensity.Scale, passText);
		} else if (passed) {
			canvas.drawText("PASS", 25 + x, ttop + 35 * ScreenDensity.Scale, passText);

		}
	}
}
