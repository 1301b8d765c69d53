/*
 * Draws a fixed game-statistics table on a View: a header row and five game-type rows of counts,
 * each underlined, with a vertical rule after the label column. onDraw steps a baseline down the
 * canvas and hands each row to drawRow, which places one label and four centered values at fixed x
 * offsets. Every text size and position is multiplied by ScreenDensity.Scale, so the table grows
 * with screen density. The Paint objects are built once in the constructor and reused on every
 * draw.
 */
package com.allatra.android.cardgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.allatra.graphicsengine.ScreenDensity;

public class StatView extends View {

    /**
     * mTextPaint draws the table cells, while onDraw uses mHeaderTextPaint only as the stroke for
     * the rule lines.
     */
    Paint mHeaderTextPaint, mBackgroundPaint, mTextPaint;
    TextPaint mLostPaint, mWonPaint;
    private Paint mGreenPaint;
    /**
     * Six rows of eleven strings, all empty at construction.
     */
    String[][] data = { 
            { "", "", "", "", "", "", "", "", "", "", "" },
            { "", "", "", "", "", "", "", "", "", "", "" },
            { "", "", "", "", "", "", "", "", "", "", "" },
            { "", "", "", "", "", "", "", "", "", "", "" },
            { "", "", "", "", "", "", "", "", "", "", "" },
            { "", "", "", "", "", "", "", "", "", "", "" } };

    /**
     * Twelve rows of seven strings each, with the row label in column 0.
     */
    String[][] header = {
            { "Initial     ", "", "", "", "", "","75" },
            { "Score", "", "", "110", "", "","75" },
            { "Bags", "", "", "110", "","","75"},
            { "Bid", "5", "=", "10","","=","75" },
            { "Books", "", "=", "10","","=","75" },
            { "Bags", "", "=", "10","","=","75" },
            { "Bonus", "", "", "100","","","75"},
            { "Penalties", "", "", "0","","","75"},
            { "Points", "", "", "0","","","75"},
            { "Final      ", "", "", "","","","" },
            { "Score", "", "", "110", "", "","75" },
            { "Bags", "", "", "110", "","","75"} };
    
    public int[] lookup = new int[6];
    
    int winner;
    
    boolean mPartner;

    public StatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Cell text is 14 scaled units high, while the other text paints use 20.
        mTextPaint = new Paint();
        mTextPaint.setTextSize(14 * ScreenDensity.Scale);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.SANS_SERIF);
        mTextPaint.setColor(Color.WHITE);
        
        mHeaderTextPaint = new Paint();
        mHeaderTextPaint.setTextSize(20 * ScreenDensity.Scale);
        mHeaderTextPaint.setAntiAlias(true);
        mHeaderTextPaint.setTypeface(Typeface.MONOSPACE);
        mHeaderTextPaint.setColor(Color.WHITE);
        
        mWonPaint = new TextPaint();
        mWonPaint.setTextSize(20 * ScreenDensity.Scale);
        mWonPaint.setAntiAlias(true);
        mWonPaint.setTypeface(Typeface.MONOSPACE);
        mWonPaint.setColor(Color.GREEN);
        
        mLostPaint = new TextPaint();
        mLostPaint.setTextSize(20 * ScreenDensity.Scale);
        mLostPaint.setAntiAlias(true);
        mLostPaint.setTypeface(Typeface.MONOSPACE);
        mLostPaint.setColor(Color.RED);
        
        mGreenPaint = new Paint();
        // Opaque green outline whose 2-pixel stroke width is not multiplied by Scale.
        mGreenPaint.setARGB(255, 0, 200, 0);
        mGreenPaint.setStyle(Style.STROKE);
        mGreenPaint.setStrokeWidth(2);

        mBackgroundPaint = new Paint();
        // Black at alpha 200 out of 255, so content behind it still shows through slightly.
        mBackgroundPaint.setARGB(200, 0, 0, 0);
    }
    
    /**
     * Wraps line to width pixels with StaticLayout, centering each wrapped line, then draws it
     * with its top-left corner at (x, y). The translate is not undone here, so the canvas stays
     * shifted by (x, y) for any later drawing unless the caller brackets the call with save and
     * restore.
     */
    void centerSplitLine(Canvas canvas, String line, int x, int y, int width,
            TextPaint mBitmapPaint) {
        StaticLayout layout = new StaticLayout(line, mBitmapPaint, width,
                Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.translate(x, y);
        layout.draw(canvas);
    }
    
    void drawRow(Canvas canvas, String col1,String col2,String col3,String col4,String col5, int y) {
        // Column 1 is right-aligned to end 4 scaled units before x = 60 * Scale; at Scale 1 a
        // 50-pixel label starts at 60 - 50 - 4 = 6. Text widths are truncated to int before use.
        int p = (int) mTextPaint.measureText(col1);
        canvas.drawText(col1, 60*ScreenDensity.Scale - p -4*ScreenDensity.Scale, y, mTextPaint);
        
        // Columns 2 to 5 are centered in 40-unit slots starting at 60, 120, 180 and 240 times
        // Scale; at Scale 1 a 30-pixel value in column 2 starts at 60 + (40 - 30) / 2 = 65. Text
        // wider than 40 units starts left of its slot.
        p = (int) mTextPaint.measureText(col2);
        canvas.drawText(col2, 60*ScreenDensity.Scale + (40*ScreenDensity.Scale-p)/2, y, mTextPaint);
        
        p = (int) mTextPaint.measureText(col3);
        canvas.drawText(col3, 120*ScreenDensity.Scale + (40*ScreenDensity.Scale-p)/2, y, mTextPaint);
        
        p = (int) mTextPaint.measureText(col4);
        canvas.drawText(col4, 180*ScreenDensity.Scale + (40*ScreenDensity.Scale-p)/2, y, mTextPaint);
        
        p = (int) mTextPaint.measureText(col5);
        canvas.drawText(col5, 240*ScreenDensity.Scale + (40*ScreenDensity.Scale-p)/2, y, mTextPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // y is the row pitch of 18 scaled units, and row is the text baseline, starting at 45.
        int y = (int) (18*ScreenDensity.Scale);
    
        int row= (int) (45*ScreenDensity.Scale);
        drawRow(canvas,"","Games","Won","Lost","Resigned",row);
        // Each row is underlined 4 scaled units below its baseline, from x = 5 (unscaled) to 310 *
        // Scale.
        canvas.drawLine(5, row+4*ScreenDensity.Scale, 310*ScreenDensity.Scale, row+4*ScreenDensity.Scale, mHeaderTextPaint);
        
        row+=y;
        drawRow(canvas,"Partner","10","5","2","3",row);
        canvas.drawLine(5, row+4*ScreenDensity.Scale, 310*ScreenDensity.Scale, row+4*ScreenDensity.Scale, mHeaderTextPaint);
        
        row+=y;
        drawRow(canvas,"Cuthroat","1000","999","1","0",row);
        canvas.drawLine(5, row+4*ScreenDensity.Scale, 310*ScreenDensity.Scale, row+4*ScreenDensity.Scale, mHeaderTextPaint);
        
        row+=y;
        drawRow(canvas,"Mirror","500","250","400","10",row);
        canvas.drawLine(5, row+4*ScreenDensity.Scale, 310*ScreenDensity.Scale, row+4*ScreenDensity.Scale, mHeaderTextPaint);
        
        row+=y;
        drawRow(canvas,"Whiz","8","Won","Lost","Resigned",row);
        canvas.drawLine(5, row+4*ScreenDensity.Scale, 310*ScreenDensity.Scale, row+4*ScreenDensity.Scale, mHeaderTextPaint);
        
        row+=y;
        drawRow(canvas,"Suicide","0","Won","Lost","Resigned",row);
        canvas.drawLine(5, row+4*ScreenDensity.Scale, 310*ScreenDensity.Scale, row+4*ScreenDensity.Scale, mHeaderTextPaint);
        
        // At Scale 1 the baselines fall at 45, 63, 81, 99, 117 and 135, and this extra step moves
        // row to 153, so the vertical rule below runs from 50, just under the header's underline
        // at 49, down to 157.
        row+=y;
        // Vertical rule one pixel right of the column-1 boundary, separating the labels from the
        // values.
        canvas.drawLine(1+60*ScreenDensity.Scale,50*ScreenDensity.Scale, 1+60*ScreenDensity.Scale, row+4*ScreenDensity.Scale, mHeaderTextPaint);
    }

}
