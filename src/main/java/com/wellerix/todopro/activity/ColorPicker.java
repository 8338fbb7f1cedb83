package com.wellerix.todopro.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/** Dialog with a grid of the ColorPickerAdapter palette; reports the tapped colour. */
public class ColorPicker extends Dialog {

	public interface ColorPickerListener {
		void onColorPicked(int color);
	}

	public ColorPickerListener listener;

	public ColorPicker(Context context) {
		super(context);
		final ColorPickerAdapter adapter = new ColorPickerAdapter(context);
		GridView grid = new GridView(context);
		grid.setColumnWidth(adapter.colorGridColumnWidth);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null)
					listener.onColorPicked(adapter.getColor(position));
				dismiss();
			}
		});
		setContentView(grid);
	}
}
