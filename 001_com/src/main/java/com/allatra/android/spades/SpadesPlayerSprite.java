/*
 * Draws one player's seat at the card table: a fanned stack of face-down card backs sized by
 * numCards, then a rounded panel with an optional name, the bid and trick count, an optional
 * countdown fill, an optional avatar and a chat bubble. Paints and scaled bitmaps are built once
 * in the constructor and reused every frame. draw reuses the inherited mDst rectangle for every
 * shape in turn, so each step overwrites the bounds it needs before drawing. draw runs under the
 * sprite's monitor, so other code that synchronizes on the sprite cannot run during a frame.
 * drawChat is called last from draw and clears mChat once it is more than 20 seconds old.
 */
package com.allatra.android.spades;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.allatra.android.cardgame.PlayerSprite;
import com.allatra.graphicsengine.ScreenDensity;
import com.facebook.android.R;

public class SpadesPlayerSprite extends PlayerSprite {

	/**
	 * When true, cards stack top to bottom as strips 4 units tall; otherwise they sit side by side
	 * as slivers 4 units wide.
	 */
	boolean vertical;
	
	/**
	 * Overwritten with ScreenDensity.Scale in the constructor and again on every draw.
	 */
	float mScale = 0.75f;
	
	String name = "";		
	/**
	 * A negative bid is shown as "-", 0 as "nil", 14 as "bNil" (both in red), and any other
	 * positive bid as its number; the default 0 therefore shows "nil".
	 */
	int bid, tricks;
	
    /**
     * The centering offset in draw assumes at most 13 cards.
     */
    int numCards;
	
	Bitmap cardBack;
	
	Rect mBitmapSrc = new Rect();
	RectF mProgressRect = new RectF();
	
	/**
	 * Percentage that sets the fill height; negative hides the fill, and values above 100 are
	 * drawn once and then reset to 0.
	 */
	int progress = -1;
	Paint progressPaint = new Paint();
	Paint progressFramePaint = new Paint();
        Paint background = new Paint();
	Paint backgroundFrame = new Paint();
	Paint urgentProgressPaint = new Paint();
        Paint nilBid = new Paint();
        Paint chatBackground = new Paint();
        TextPaint chatPaint = new TextPaint();
	
        Drawable n;
    	Bitmap avatar;
       boolean drawAvatar = false;
       
       String mChat = null; //chat string is drawn if non-null
       long mChatTime; //time chatstring was received
       /**
        * False skips drawChat entirely, though mChat is kept.
        */
       boolean allowChat=true;
        
	public SpadesPlayerSprite(Context context) {
		super();
		
		cardBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.cardback);
		// Scaled once to 50x64 units; the slivers in draw are cut from the top-left corner of this
		// bitmap.
		cardBack = Bitmap.createScaledBitmap(cardBack, (int)(50 * ScreenDensity.Scale), (int)(64 * ScreenDensity.Scale), true);
                n = context.getResources().getDrawable(17301504);
		
		//apply density
		mScale = ScreenDensity.Scale;
		
		text.setSubpixelText(true);
                nilBid.setColor(Color.RED);
                nilBid.setSubpixelText(true);
                nilBid.setAntiAlias(true);
                nilBid.setTextSize(14 * ScreenDensity.Scale);
		// The green channel set here is replaced in draw according to progress before each fill is
		// drawn.
		progressPaint.setARGB(200, 255, 128, 0);
		progressPaint.setAlpha(200);
		progressPaint.setAntiAlias(true);
		
		urgentProgressPaint.setARGB(200, 255, 25, 0);
		urgentProgressPaint.setAlpha(200);
		urgentProgressPaint.setAntiAlias(true);
	
		progressFramePaint.setARGB(200, 255, 128, 0);
		progressFramePaint.setAlpha(200);
		progressFramePaint.setAntiAlias(true);
		progressFramePaint.setStyle(Style.STROKE);
		
                background.setColor(Color.BLACK);
                background.setAlpha(220);
		background.setAntiAlias(true);
		
		backgroundFrame.setColor(Color.LTGRAY);
		backgroundFrame.setStyle(Style.STROKE);
		backgroundFrame.setAntiAlias(true);
                backgroundFrame.setStrokeWidth(2 * ScreenDensity.Scale);

                avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_picture);
                // Scaled to a fixed 48x48 pixels, without the density factor.
                avatar = Bitmap.createScaledBitmap(avatar, 48, 48, true);

                chatPaint.setColor(Color.BLACK);
                chatPaint.setTextSize(14 * ScreenDensity.Scale);
                chatPaint.setSubpixelText(true);
                chatPaint.setAntiAlias(true);

                chatBackground.setColor(Color.WHITE);
                chatBackground.setAlpha(220);
	}
	
	@Override
	public void draw(Canvas canvas) {
		synchronized (this) {
                    // Turning the avatar on widens the panel by 32 units.
                    int avatar_width = drawAvatar ? 32 : 0;

                    mDst.left = (int) x;
                    mDst.right = (int)(x + (60+avatar_width)*mScale);
                    mDst.top = (int) y;
                    mDst.bottom = (int)(y + 64*mScale);

                    mScale = ScreenDensity.Scale;

                    //draw cards
                    mBitmapSrc.top = 0;
                    mBitmapSrc.left = 0;

                    // Centers the stack by shifting half a sliver for each card short of 13; e.g.
                    // 9 cards at scale 1.5 give 4*4*1.5/2 = 12 pixels.
                    float offset = (float)(4*(13-numCards)*mScale)/2;

                    for (int i = 0; i < numCards; i++) {
                        if (vertical) {
                            mDst.left = (int)x;
                            // Each strip sits 4 units below the previous one, and the whole stack
                            // is raised 16 units.
                            mDst.top = (int)(offset + (y + (i*4*mScale))-16*mScale);
                            mDst.right = (int)(mDst.left+50*mScale);
                            mDst.bottom = (int)(mDst.top+4*mScale);

                            mBitmapSrc.right = (int)(50*mScale);
                            mBitmapSrc.bottom = (int)(4*mScale);
                        } else {
                            //draw each card as a sliver right of the previous one
                            mDst.left = (int)(offset + ((int)x + i * 4 * mScale) + 12 * mScale);
                            mDst.top = (int) y;
                            mDst.right = (int) (mDst.left + 4 * mScale);
                            mDst.bottom = (int) (mDst.top + 64 * mScale);

                            mBitmapSrc.right = (int) (4 * mScale);
                            mBitmapSrc.bottom = (int) (64 * mScale);
                        }

                        // Slivers take only the top-left strip of the card back.
                        Rect actualSrc = mBitmapSrc;
                        if (i == numCards-1) {
                            //draw entire last card not sliver
                            mDst.right = (int)(mDst.left + 50 * mScale);
                            mDst.bottom = (int)(mDst.top + 62 * mScale);
                            // A null source draws the whole bitmap scaled into the 50x62
                            // destination.
                            actualSrc = null;
                        }

                        canvas.drawBitmap(cardBack, actualSrc, mDst, text);
                    }

                    float width = text.measureText(name);
                    int x_offset = (int)(64 - width)/2;

                    // Uses y clamped at 0; the 10 units taken off here are added back to the panel
                    // top below, so the panel starts at max(y, 0).
                    int left = (int) y;
                    if (left < 0)
                        left = 0;

                    left -= 10*ScreenDensity.Scale;

                    String bidStr = "-";
                    Paint p = text;

                    if (bid == 14) {
                        bidStr = "bNil";
                        p = nilBid;
                    } else if (bid == 0) {
                        bidStr = "nil";
                        p = nilBid;
                    } else if (bid > 0){
                        bidStr = Integer.toString(bid);
                    }

                    // The panel is at least 50 units wide, widened to fit "B:  " plus the bid
                    // text.
                    int width2 = (int)(50 * mScale);
                    width = text.measureText("B:  " + bidStr);

                    if (width2 < width)
                        width2 = (int)width;

                    int padding = (int)(15 * mScale);
                    int x2 = (int)(x+2*mScale);

                    // A panel that would pass the right edge is moved left to end 2 units inside
                    // it; one starting within 10 units of the left edge snaps to 2 units.
                    if (x2 + width2 + avatar_width >= canvas.getWidth()) {
                        //flip edge
                        x2 = (int)(canvas.getWidth() - width2 - avatar_width - 2*mScale);
                    } else {
                        if (x2 < 10*mScale)
                            x2 = (int)(2*ScreenDensity.Scale);
                    }

                    // The inherited topOffset shifts the panel horizontally.
                    x2 += topOffset;

                    // 36 units tall, 80 when a name line is added.
                    int height = 36;
                    if (name.length() > 0)
                        height = 80;

                    mDst.left = x2;
                    mDst.right = width2 + x2 + avatar_width;
                    mDst.top = left+10 * mScale + 0;
                    mDst.bottom = mDst.top + height*mScale;

                    //draw background
                    canvas.drawRoundRect(mDst, 5*ScreenDensity.Scale, 5*ScreenDensity.Scale, background);

                    if (progress >= 0) {
                        mProgressRect.set(mDst);

                        // The fill rises from the panel bottom; green is 28 + (100 - progress), so
                        // 0 gives 128, 75 gives 53 and 100 gives 28, moving from orange toward
                        // red.
                        float p_h = ((float)progress/100.0f) * height * mScale;
                        mProgressRect.top = mProgressRect.bottom - p_h;
                        Paint fill = progressPaint;
                        progressPaint.setARGB(200, 255, (int)(28 + 100*(100-progress)/100.0f), 0);
                        canvas.drawRoundRect(mProgressRect, 5*ScreenDensity.Scale, 5*ScreenDensity.Scale, fill);

                        if (progress > 100)
                            progress = 0;
                    }

                    // Drawn after the fill so the outline stays on top.
                    canvas.drawRoundRect(mDst, 5*ScreenDensity.Scale, 5*ScreenDensity.Scale, backgroundFrame);

                    x2 += avatar_width;
                    int pad = (int)(2*ScreenDensity.Scale);
                    // The ascent height serves as the line step for the text rows.
                    int vert_pad = (int)Math.abs(text.ascent());

                    if (name.length() > 0) {
                        canvas.drawText(name, x2 + padding, left+26 * mScale, text);
                        // With a name drawn, the bid and trick lines move down one line plus 2
                        // units.
                        pad += vert_pad+2*ScreenDensity.Scale;
                    }

                    // p is the red paint for nil bids.
                    canvas.drawText("B: " + bidStr, x2 + padding, mDst.top + vert_pad + pad, p);
                    canvas.drawText("T: " + tricks, x2 + padding, mDst.top + vert_pad*2 + pad + 4*ScreenDensity.Scale, text);

                    if (drawAvatar)
                        canvas.drawBitmap(avatar, x2+2*ScreenDensity.Scale-avatar_width, mDst.top+2*ScreenDensity.Scale, text);

                    if (allowChat)
                        drawChat(canvas, x2, mDst.top);
		}

	}

    /**
     * Draws the chat text wrapped in a white rounded bubble beside the panel whose text column is
     * at _x and top is at _y.
     */
    void drawChat(Canvas canvas, float _x, float _y) {
        if (mChat == null || mChat.length() == 0)
            return;

        long timeout = 20*1000;//20 seconds
        if (System.currentTimeMillis() > mChatTime + timeout) {
            //long since, reset
            mChat = null;
            return;
        }

        // Width is the text's one-line width plus 10 units, capped at half the canvas, so longer
        // text wraps in the layout.
        int maxWidth = (int)Math.min(Layout.getDesiredWidth(mChat, chatPaint)+10*ScreenDensity.Scale, canvas.getWidth()/2.0f);

        StaticLayout layout = new StaticLayout(mChat, chatPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);

        float base_y = _y + 16*ScreenDensity.Scale + 2 * ScreenDensity.Scale;

        float drawLeft = 0;
        // A panel near the top pins the bubble 4 units from the top edge and puts it left of _x;
        // otherwise it goes 52 units right, flipped back to keep a 55-unit margin at the right
        // edge.
        if (base_y < 30 * ScreenDensity.Scale) {
            base_y = 4*ScreenDensity.Scale;
            //upper list, draw to left
            drawLeft = _x - maxWidth - 5 * ScreenDensity.Scale;
        } else {
            drawLeft = _x + 52*ScreenDensity.Scale;

            if (drawLeft + maxWidth + 55*ScreenDensity.Scale > canvas.getWidth()) {
                //flip
                drawLeft = canvas.getWidth() - maxWidth - 55 * ScreenDensity.Scale;
            }
        }

        mDst.left = drawLeft;
        mDst.right = drawLeft + maxWidth + 5 * ScreenDensity.Scale;
        mDst.top = base_y;
        mDst.bottom = mDst.top + layout.getHeight() + 4 * ScreenDensity.Scale;

        canvas.drawRoundRect(mDst, 5*ScreenDensity.Scale, 5*ScreenDensity.Scale, chatBackground);
        canvas.drawRoundRect(mDst, 5*ScreenDensity.Scale, 5*ScreenDensity.Scale, backgroundFrame);

        // The restore undoes the translate so later drawing on this canvas is not shifted.
        canvas.save();
            canvas.translate(drawLeft+2*ScreenDensity.Scale, base_y+2*ScreenDensity.Scale);
            layout.draw(canvas);
        canvas.restore();
    }
}
