package com.draririx.libs.ui.fragment.abc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.ListFragment;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draririx.libs.section.SectionAdapter;

import java.util.ArrayList;

/**
 * A list fragment whose rows are acted on from a menu: on API 11+ an action mode over the checked
 * rows (a long press starts it), below that a context menu on the long-pressed row. T is the
 * adapter's item type.
 */
public abstract class ActionModeListFragment<T> extends ListFragment {

	private ActionMode actionMode;

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		onListItemClick(l, v, position, getListItem(position));
	}

	/**
	 * item is null for a section header or footer.
	 */
	public abstract void onListItemClick(ListView l, View v, int position, T item);

	/**
	 * Needs the list view, e.g. call it from onViewCreated.
	 */
	protected void enableActionModeOrContextMenu() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			enableActionMode();
		} else {
			registerForContextMenu(getListView());
		}
	}

	protected void cancelActionModeOrContextMenu() {
		if (actionMode != null) {
			actionMode.finish();
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && getActivity() != null) {
			getActivity().closeContextMenu();
		}
	}

	/**
	 * The menu of the action mode or context menu; needed only by lists that enable them.
	 */
	protected int getActionModeOrContextMenuResId() {
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onActionModeItemsCheckedCountChanged(ActionMode mode, int itemCheckedCount) {
	}

	/**
	 * Called once for each row acted on: every checked row of the action mode, or the long-pressed
	 * row of the context menu. checkedItemPosition is the row's index among them, hasCheckedItems
	 * is true as the call is for a checked row.
	 *
	 * @return true if handled
	 */
	protected boolean onActionModeOrContextMenuItemClicked(int menuResId, T item, int position, int checkedItemPosition, boolean hasCheckedItems) {
		return false;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableActionMode() {
		final ListView listView = getListView();
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				actionMode = mode;
				mode.getMenuInflater().inflate(getActionModeOrContextMenuResId(), menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				onActionModeItemsCheckedCountChanged(mode, listView.getCheckedItemCount());
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
				// Copied first, as finishing the mode clears the checked rows.
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				ArrayList<Integer> positions = new ArrayList<Integer>();
				for (int i = 0; i < checked.size(); i++) {
					if (checked.valueAt(i)) {
						positions.add(checked.keyAt(i));
					}
				}
				boolean handled = false;
				for (int i = 0; i < positions.size(); i++) {
					int position = positions.get(i);
					handled |= onActionModeOrContextMenuItemClicked(menuItem.getItemId(), getListItem(position), position, i, true);
				}
				if (handled) {
					mode.finish();
				}
				return handled;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				actionMode = null;
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(getActionModeOrContextMenuResId(), menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// Every fragment is offered the item; only the one whose list was long-pressed takes it.
		if (!(menuItem.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) {
			return super.onContextItemSelected(menuItem);
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		if (info.targetView.getParent() != getListView()) {
			return super.onContextItemSelected(menuItem);
		}
		return onActionModeOrContextMenuItemClicked(menuItem.getItemId(), getListItem(info.position), info.position, 0, true);
	}

	/**
	 * Null for the header and footer rows of a SectionAdapter.
	 */
	@SuppressWarnings("unchecked")
	private T getListItem(int position) {
		ListAdapter adapter = getListAdapter();
		if (adapter instanceof SectionAdapter && adapter.getItemViewType(position) != SectionAdapter.TYPE_ITEM) {
			return null;
		}
		return (T) adapter.getItem(position);
	}
}
