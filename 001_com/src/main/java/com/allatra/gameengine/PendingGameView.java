/*
 * Draws a waiting-room panel for the game described by the JSON that update() sets, reading it
 * again on every onDraw. The panel is a dark header bar with the game name centred in it, then one
 * icon-and-name slot per player. Layout numbers are density-independent units multiplied by
 * ScreenDensity.Scale, and each slot is 100 units wide.
 */
package com.allatra.gameengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.allatra.graphicsengine.ScreenDensity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingGameView extends View {

	JSONObject gameInfo;
	Paint textPaint = new Paint();
	Paint header = new Paint();
	Paint headerBackground = new Paint();
	String gameName = "Block Game" ;
	Bitmap playerIcon;
	
	public PendingGameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		textPaint.setTextSize(18f * ScreenDensity.Scale);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setAntiAlias(true);

		header.setTextSize(24f * ScreenDensity.Scale);
		header.setColor(0xFFFFFFFF);
		header.setAntiAlias(true);
		header.setTypeface(Typeface.SANS_SERIF);

		headerBackground.setColor(Color.DKGRAY);

		playerIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_contact_picture);
		
		
	}

	/**
	 * Centres the icon in a 100-unit slot that starts at x, taking off the icon's pixel half-width
	 * after scaling. The name is centred under the icon, with its baseline 18 units below the
	 * icon's bottom.
	 */
	void drawWaitingPlayer(Canvas canvas, String player, int x, int y) {
		canvas.drawBitmap(playerIcon, (x+50) * ScreenDensity.Scale - playerIcon.getWidth() / 2, y * ScreenDensity.Scale, textPaint);

		float tw = textPaint.measureText(player);
		canvas.drawText(player, (100 * ScreenDensity.Scale - tw) / 2 + x * ScreenDensity.Scale, (y + 18) * ScreenDensity.Scale + playerIcon.getHeight(), textPaint);

    }
	
	@Override
	protected void onDraw(Canvas canvas) {

		if (gameInfo != null) {
			float th = 32f * ScreenDensity.Scale;
			canvas.drawRect(0,  0, getWidth(), th, headerBackground);

			String player;
			try {
				gameName = gameInfo.getString("gameName");
				float tw = header.measureText(gameName);
				canvas.drawText(gameName, (getWidth() - tw) / 2 , (5 + 18) * ScreenDensity.Scale, header);
            
				int y = 40;
				int num = gameInfo.getInt("numPlayers");

				Object jplayers = gameInfo.get("players");
				// A view taller than 280 pixels gets 2 columns that wrap after every second
				// player; otherwise 4 columns sit in one row.
				boolean twoRows = getHeight() > 280;
				int cols = (twoRows ? 2 :  4);

				// Example: a view 480 px wide at Scale 1.5 with 2 columns gives 160 units per
				// column. So add is 160, and modx is (160-100)/2 = 30.
				int modx = (int) (getWidth() / ScreenDensity.Scale / cols - 100) / 2;
				int add = (int) (getWidth() / ScreenDensity.Scale / cols);

				int x =  modx;

				for (int i=0; i < num; i++) {
					// A plain string puts that name in every slot. An array shorter than
					// numPlayers leaves the later slots as icons with empty names.
					if (jplayers instanceof String) {
						player = (String) jplayers;
					}
					else {
						JSONArray jp = (JSONArray) jplayers;
						if (i <  jp.length() ) {
							player = jp.getString(i);
						}
						else {
							player = "";
						}
					}
					drawWaitingPlayer(canvas, player, x, y);
					x += add;

					if ((i + 1) % 2 == 0 && twoRows) {
						x = modx;
						y += 100;
					}
				}
			}
			catch (JSONException e) {
				// A missing key stops drawing here, after the header bar and anything before that
				// key have been painted.
				e.printStackTrace();
			}
		}
	}




	public void update(JSONObject gameInfo2) {
		gameInfo = gameInfo2;
	}
}
