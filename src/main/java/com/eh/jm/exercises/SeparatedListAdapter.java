/*
 * Flattens titled adapters into one position space in which each section takes its item count plus
 * one header row. getItem, getItemViewType and getView walk the sections in the order they were
 * added, subtracting each section's size until the position falls inside one. headers holds the
 * titles in the same order, so section i's header is headers item i. View type 0 belongs to
 * headers, and each section gets its own range of types after it.
 */
package com.eh.jm.exercises;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins several adapters into one list, each under a header row that shows its section title.
 * Positions count the headers: a header position gives the section title, any other position the
 * item of the section's own adapter.
 */
public class SeparatedListAdapter extends BaseAdapter {

	public static final int TYPE_SECTION_HEADER = 0;

	/**
	 * LinkedHashMap keeps sections in the order addSection was called, matching the order of
	 * headers.
	 */
	private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	private final ArrayAdapter<String> headers;

	/**
	 * @param headerLayoutResId layout of the header rows; its root must be a TextView
	 */
	public SeparatedListAdapter(Context context, int headerLayoutResId) {
		headers = new ArrayAdapter<String>(context, headerLayoutResId);
	}

	public void addSection(String section, Adapter adapter) {
		// The title is added to headers and the adapter to sections together, so both stay in the
		// same order.
		headers.add(section);
		sections.put(section, adapter);
	}

	@Override
	public Object getItem(int position) {
		for (Map.Entry<String, Adapter> section : sections.entrySet()) {
			// Example with sections A (2 items) and B (3): at position 4, A's size is 3, so the
			// position becomes 1; B's size is 4, so the result is B's item 0.
			int size = section.getValue().getCount() + 1;
			if (position == 0) {
				return section.getKey();
			}
			if (position < size) {
				return section.getValue().getItem(position - 1);
			}
			position -= size;
		}
		// Positions past the last section give null.
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the header type, then reserves each section's own count of types.
		int total = 1;
		for (Adapter adapter : sections.values()) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				// Example: if A has 2 types it takes 1–2, so B starts at 3 and B's type 0 becomes
				// 3.
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// Positions beyond the end get a type the list does not recycle.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled per position, which turns header rows off.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the flat position, headers included.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionIndex = 0;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				// Headers are indexed by section number, not by flat position, hence the separate
				// counter.
				return headers.getView(sectionIndex, convertView, parent);
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
			sectionIndex++;
		}
		return null;
	}
}
