/*
 * Shows the lobby's games as list rows. setList swaps in a new list and notifies the ListView, and
 * the count, item and id methods index into that list. getView inflates a row only when no
 * recycled one is offered.
 */
package com.allatra.gameengine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatra.android.net.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The lobby's list: a row (list_item_icon_text) per game, with its name and description. Rows
 * are recycled through a holder so that views are looked up once.
 */
public class EfficientAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * Starts empty, so the count is 0 before setList; setList keeps the caller's list reference,
	 * so later edits to it show only after another notifyDataSetChanged.
	 */
	private List<GameInfo> mList = new ArrayList<GameInfo>();

	static class ViewHolder {
		ImageView icon;
		TextView text;
		TextView text2;
	}

	public EfficientAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setList(List<GameInfo> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids move when setList reorders games.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_icon_text, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder set in its tag, so its children are not looked up
			// again.
			holder = (ViewHolder) convertView.getTag();
		}
		GameInfo info = mList.get(position);
		holder.text.setText(info.name);
		holder.text2.setText(info.desc);
		// Every row gets the same app icon, whatever the game.
		holder.icon.setImageResource(R.drawable.icon);
		return convertView;
	}
}
