package it.telviza.android.FarmaciaFree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter made of titled sections: each section is a header row, inflated from the layout
 * given to the constructor (its TextView list_header_title shows the title), followed by the rows
 * of the section's adapter. Header rows are not clickable; getItem of a data row is the item of
 * the section's adapter.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private final Context context;
	private final int headerLayout;
	private final List<String> titles = new ArrayList<String>();
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context, int headerLayout) {
		this.context = context;
		this.headerLayout = headerLayout;
	}

	public void addSection(String title, Adapter adapter) {
		titles.add(title);
		sections.add(adapter);
	}

	/**
	 * Finds the section of a list position: returns {section, row in the section}, row -1 being
	 * the header, or null past the end.
	 */
	private int[] locate(int position) {
		for (int s = 0; s < sections.size(); s++) {
			// The +1 is the header row. With sections of 2 and 3 rows, position 0 is a header, 1-2
			// are rows, 3 is a header and 4-6 are rows, so position 4 gives {1, 0}.
			int size = sections.get(s).getCount() + 1;
			if (position < size)
				return new int[] {s, position - 1};
			position -= size;
		}
		return null;
	}

	public int getCount() {
		int count = 0;
		for (Adapter adapter : sections)
			count += adapter.getCount() + 1;
		return count;
	}

	public Object getItem(int position) {
		int[] place = locate(position);
		if (place == null)
			return null;
		return place[1] < 0 ? titles.get(place[0]) : sections.get(place[0]).getItem(place[1]);
	}

	public long getItemId(int position) {
		// Ids are list positions, so a row's id changes when rows are added before it.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes the list ask isEnabled for each row, which is how header rows are kept from
		// being clickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] place = locate(position);
		return place != null && place[1] >= 0;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is the header. Each section gets its own block of types after it, so a recycled
		// view never passes from one section to another.
		int types = 1;
		for (Adapter adapter : sections)
			types += adapter.getViewTypeCount();
		return types;
	}

	@Override
	public int getItemViewType(int position) {
		int[] place = locate(position);
		if (place == null)
			return IGNORE_ITEM_VIEW_TYPE;
		if (place[1] < 0)
			return 0;
		int type = 1;
		for (int s = 0; s < place[0]; s++)
			type += sections.get(s).getViewTypeCount();
		// With sections of 1 and 2 types, the header is 0, the first section's rows are 1 and the
		// second section's rows are 2-3.
		return type + sections.get(place[0]).getItemViewType(place[1]);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] place = locate(position);
		if (place[1] >= 0)
			return sections.get(place[0]).getView(place[1], convertView, parent);
		// A recycled view here is always a header, because headers have a view type of their own.
		View header = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(headerLayout, parent, false);
		((TextView) header.findViewById(R.id.list_header_title)).setText(titles.get(place[0]));
		return header;
	}
}
