package com.draririx.libs.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.Iterator;

/**
 * Flattens sections into rows: header, then items, then a footer if enabled. With footers,
 * sections of 3 and 2 items give rows 0 header, 1-3 items, 4 footer, 5 header, 6-7 items, 8
 * footer, so the count is 9.
 */
public abstract class SectionAdapter<SHeader, SItem, SFooter> extends
		BaseAdapter {

	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_FOOTER = 2;

	protected SectionList<SHeader, SItem, SFooter> sectionList;
	/**
	 * Fixed at construction, because getViewTypeCount must not change while a list view uses this
	 * adapter.
	 */
	private boolean footersEnabled = false;
	private Context context;
	private boolean disableItemClickListener;
	
	public SectionAdapter(Context context) {
		this(context, false);
	}
	
	public SectionAdapter(Context context, boolean footersEnabled) {
		this.context = context;
		this.footersEnabled = footersEnabled;
	}

	public void setSectionList(SectionList<SHeader, SItem, SFooter> sectionList) {
		this.sectionList = sectionList;
		notifyDataSetChanged();
	}

	public SectionList<SHeader, SItem, SFooter> getSectionList() {
		return sectionList;
	}
	
	public void setDisableItemClickListener(boolean disableItemClickListener) {
		this.disableItemClickListener = disableItemClickListener;
	}

	/**
	 * Clear content of the attached {@link SectionList}
	 */
	public void clear() {
		// Does not call notifyDataSetChanged; the caller must do that.
		if (sectionList != null) {
			sectionList.clear();
		}
	}

	/**
	 * @return activity context
	 */
	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		// Only getCount tolerates a missing list. The positional methods assume setSectionList has
		// been called.
		if (sectionList == null) {
			return 0;
		}

		int counter = 0;
		final Iterator<Section<SHeader, SItem, SFooter>> iterator = sectionList
				.iterator();
		while (iterator.hasNext()) {
			final Section<SHeader, SItem, SFooter> section = iterator.next();
			// Every section takes a header row, even when it has no items or a null header.
			counter += section.size() + getCountForHeaderAndFooter();
		}
		return counter;
	}

	@Override
	public Object getItem(int position) {
		final Iterator<Section<SHeader, SItem, SFooter>> iterator = sectionList
				.iterator();
		while (iterator.hasNext()) {
			final Section<SHeader, SItem, SFooter> section = iterator.next();
			final int counter = section.size() + getCountForHeaderAndFooter();
			// Position is relative to the current section here, so 0 is its header.
			if (position == 0) {
				return section.getHeader();
			}
			if (position < counter) {
				if (footersEnabled && position == counter - 1) {
					return section.getFooter();
				}
				// Subtracting 1 skips the header row.
				return section.get(position - 1);
			}
			// Moves on to the next section by dropping this section's rows.
			position = position - counter;
		}
		// Positions past the last row return null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the flat row position, so it changes whenever rows are inserted or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		final Iterator<Section<SHeader, SItem, SFooter>> iterator = sectionList
				.iterator();
		while (iterator.hasNext()) {
			final Section<SHeader, SItem, SFooter> section = iterator.next();
			final int counter = section.size() + getCountForHeaderAndFooter();
			if (position == 0) {
				// Header view
				return TYPE_HEADER;
			}
			if (position < counter) {
				if (footersEnabled && position == counter - 1) {
					// Footer view
					return TYPE_FOOTER;
				}
				// Item view
				return TYPE_ITEM;
			}
			position = position - counter;
		}
		// Only reached past the last row. The base class returns 0, the same value as TYPE_ITEM.
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// The base count is 1, giving 2 types (item, header) or 3 with footers. Every type
		// returned must stay below this count.
		return super.getViewTypeCount() + getCountForHeaderAndFooter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Same walk as getItem, but indexed so the section index can be passed on.
		for (int i = 0; i < sectionList.size(); i++) {
			final Section<SHeader, SItem, SFooter> section = sectionList.get(i);
			final int counter = section.size() + getCountForHeaderAndFooter();
			if (position == 0) {
				// Header view
				return handleHeaderView(convertView, section.getHeader(), i);
			}
			if (position < counter) {
				// Item view
				if (footersEnabled && position == counter - 1) {
					// Footer View
					return handleFooterView(convertView, section.getFooter(),
							i);
				}
				final int itemIndex = position - 1;
				return handleItemView(convertView, section.get(itemIndex),
						itemIndex, section, i);
			}
			position = position - counter;
		}
		return null;
	}

	/**
	 * For the list's item click listener; header and footer rows are ignored. Rows that carry
	 * their own click listener (see handleItemView) consume the tap themselves.
	 */
	public void handleListOnItemClick(AdapterView<?> parent, View v,
			int position, long id) {
		for (int i = 0; i < sectionList.size(); i++) {
			final Section<SHeader, SItem, SFooter> section = sectionList.get(i);
			final int counter = section.size() + getCountForHeaderAndFooter();
			if (position == 0) {
				// Header view
				return;
			}
			if (position < counter) {
				// Item view
				if (footersEnabled && position == counter - 1) {
					// Footer View
					return;
				}
				final int itemIndex = position - 1;
				onSectionItemClick(section.get(itemIndex), itemIndex, i);
				return;
			}
			position = position - counter;
		}
	}

	/**
	 * Returns false for headers, footers and out-of-range rows, so the long press is not consumed.
	 */
	public boolean handleListOnItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		for (int i = 0; i < sectionList.size(); i++) {
			final Section<SHeader, SItem, SFooter> section = sectionList.get(i);
			final int counter = section.size() + getCountForHeaderAndFooter();
			if (position == 0) {
				// Header view
				return false;
			}
			if (position < counter) {
				// Item view
				if (footersEnabled && position == counter - 1) {
					// Footer View
					return false;
				}
				final int itemIndex = position - 1;
				return onSectionItemLongClick(section.get(itemIndex), itemIndex, i);
			}
			position = position - counter;
		}
		return false;
	}

	public abstract void onSectionItemClick(SItem item, int positionInSection,
			int sectionIndex);

	/**
	 * Not consuming by default; override to handle long presses.
	 */
	public boolean onSectionItemLongClick(SItem item, int positionInSection,
			int sectionIndex) {
		//Stub method
		return false;
	}
	/**
	 * @return 2 if footers are enabled (header and footer), 1 otherwise
	 *         (header only)
	 */
	private int getCountForHeaderAndFooter() {
		return footersEnabled ? 2 : 1;
	}

	private View handleHeaderView(View convertView, SHeader header,
			int sectionIndex) {
		// A recycled view is reused as is, which relies on getItemViewType keeping headers,
		// footers and items in separate pools.
		if (convertView == null) {
			convertView = createHeaderView(context);
		}
		setHeaderView(convertView, header, sectionIndex);
		return convertView;
	}

	private View handleFooterView(View convertView, SFooter footer,
			int sectionIndex) {
		if (convertView == null) {
			convertView = createFooterView(context);
		}
		setFooterView(convertView, footer, sectionIndex);
		return convertView;
	}

	private View handleItemView(View convertView, final SItem item,
			final int positionInSection, final Section<SHeader, SItem, SFooter> section,
			final int sectionIndex) {
		if (convertView == null) {
			convertView = createNewItemView(context);
		}
		// Apply data to view
		setItemView(convertView, item, positionInSection, section, sectionIndex);
		
		// The listener is set again on every bind, so a recycled row calls back with its current
		// item, not a stale one.
		if (!disableItemClickListener) {
			convertView.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					onSectionItemClick(item, positionInSection, sectionIndex);
				}
			});
		}
		return convertView;
	}

	/**
	 * Define a new view for SECTION HEADER
	 * 
	 * @param context
	 *            host activity context
	 * @return the header view
	 */
	public abstract View createHeaderView(Context context);

	/**
	 * Define a newly set of view for SECTION FOOTER
	 * 
	 * @param context
	 *            host activity context
	 * @return the section footer view
	 */
	public abstract View createFooterView(Context context);

	/**
	 * Define a new item view
	 */
	protected abstract View createNewItemView(Context context);

	/**
	 * Set the header view This is used to redraw the section header
	 * 
	 * @param headerView
	 *            the view where data need to be set
	 * @param header
	 *            the header data
	 * @param sectionIndex
	 *            the section for which the header is being put
	 */
	public abstract void setHeaderView(View headerView, SHeader header,
			int sectionIndex);

	/**
	 * Set the footer view. This is used to redraw the section footer view
	 * 
	 * @param footerView
	 *            Drawn view that is used for section footer
	 * @param footer
	 *            the data being moved to the view
	 * @param sectionIndex
	 *            section index for which the fotter is being redrawn
	 */
	public abstract void setFooterView(View footerView, SFooter footer,
			int sectionIndex);

	/**
	 * Set the item view
	 * 
	 * @param convertView
	 *            Drawn section list item view
	 * @param item
	 *            the data for the given item in a section
	 * @param positionInSection
	 *            the actual position inside the section (between 0 and the size
	 *            of section)
	 * @param section
	 *            Section list of items to which this item is being added
	 * @param sectionIndex
	 *            the index of the section list being filled
	 */
	protected abstract void setItemView(View convertView, SItem item,
			int positionInSection, Section<SHeader, SItem, SFooter> section, int sectionIndex);

}
