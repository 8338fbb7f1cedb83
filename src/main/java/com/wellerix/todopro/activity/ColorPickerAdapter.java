/*
 * Supplies a fixed palette of 36 colors as square, solid-colored ImageViews for a grid. The
 * constructor flattens a 6 by 6 table of hex strings row by row into colorList. getView paints
 * each view with the color at its position, and getColor returns the same color, so the position
 * of a tapped cell can be turned back into its color.
 */
package com.wellerix.todopro.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wellerix.todopro.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> colorList = new ArrayList<Integer>();
	int colorGridColumnWidth;

	//------------------------------------------------------------------------------------------------------//
	
	public ColorPickerAdapter(Context ctx) {
		context = ctx;
		
		// Side length of each square cell, read from an integer resource.
		colorGridColumnWidth = context.getResources().getInteger(R.integer.colorGridColumnWidth);
		
		String[][] colors = {
				{"000000", "EFCE6B", "DBFA6C", "9FF8CC", "8AC7FC", "B46EFB"},
				{"181818", "DC7169", "FDFD6C", "9EF86B", "9FF8FD", "6868FA"},
				{"333333", "DF871B", "ABF81F", "7EF783", "437DFA", "6C20FA"},
				{"4B4B4B", "D23014", "FDFD25", "7EF61D", "81F8FC", "1213F9"},
				{"666666", "6F440D", "557C10", "407B41", "213E7D", "36117D"},
				{"7E7E7E", "6A180A", "7E7E13", "407B0F", "417B7E", "08097D"}
			};

		colorList = new ArrayList<Integer>();
		// Row-major order: position = row * 6 + column, so position 7 is colors[1][1].
		for(int i=0; i<colors.length; i++) {
			for(int j=0; j<colors[i].length; j++) {
				// parseColor needs the leading '#'; each string has six hex digits and no alpha,
				// so every color is fully opaque.
				colorList.add(Color.parseColor("#" + colors[i][j]));
			}
		}
	}

	//------------------------------------------------------------------------------------------------------//
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView;
		if (convertView == null) {  // if it's not recycled, initialize some attributes
			imageView = new ImageView(context);
			// Equal width and height make every cell a square of the resource size.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(colorGridColumnWidth, colorGridColumnWidth);
			imageView.setLayoutParams(params);
		} else {
			imageView = (ImageView) convertView;
		}
		
		int c = colorList.get(position);
		imageView.setBackgroundColor(c);
		
		// The view id equals its position, so a click handler can recover the position from the
		// view alone.
		imageView.setId(position);
		
		return imageView;
	}

	//------------------------------------------------------------------------------------------------------//

	@Override
	public Object getItem(int position) {
		return null;
	}

	//------------------------------------------------------------------------------------------------------//

	@Override
	public long getItemId(int position) {
		return 0;
	}

	//------------------------------------------------------------------------------------------------------//

	@Override
	public int getCount() {
		return colorList.size();
	}

	public int getColor(int position) {
		// A position outside 0 to 35 throws IndexOutOfBoundsException from List.get.
		return colorList.get(position);
	}

	//------------------------------------------------------------------------------------------------------//
	
}
