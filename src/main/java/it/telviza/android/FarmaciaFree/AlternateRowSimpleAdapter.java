/*
 * Colours list rows alternately: SimpleAdapter binds each row, then its background is set from a
 * two-entry colour array indexed by the row position's parity.
 */
package it.telviza.android.FarmaciaFree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter that binds rows as SimpleAdapter does and gives even and odd rows two different
 * backgrounds.
 */
public class AlternateRowSimpleAdapter extends SimpleAdapter {

	/**
	 * Index 0 is used for even positions and index 1 for odd ones.
	 */
	private final int[] rowColors;

	public AlternateRowSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		// The colours are resolved once here, so getView does no resource lookup per row.
		rowColors = new int[] {context.getResources().getColor(R.color.white),
				context.getResources().getColor(R.color.light_blue)};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// This is set on every call, so a recycled view last used for an odd row is recoloured.
		// For example, position 4 gives 4 % 2 = 0, which picks white.
		row.setBackgroundColor(rowColors[position % 2]);
		return row;
	}
}
