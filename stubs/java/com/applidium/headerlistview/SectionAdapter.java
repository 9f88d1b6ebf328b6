// Stand-in for the HeaderListView library's SectionAdapter: sections of rows flattened into list
// positions, a section with a header view taking one position before its rows.
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public Object getSectionHeaderItem(int section) {
        return null;
    }

    public int getRowViewTypeCount() {
        return 1;
    }

    public int getRowViewType(int section, int row) {
        return 0;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderItemViewType(int section) {
        return 0;
    }

    /** Called when a row (not a header) is clicked. */
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    /** {section, row} of a list position; row is -1 for a section header. */
    private int[] locate(int position) {
        int sections = numberOfSections();
        for (int section = 0; section < sections; section++) {
            if (hasSectionHeaderView(section)) {
                if (position == 0) {
                    return new int[] { section, -1 };
                }
                position--;
            }
            int rows = numberOfRows(section);
            if (position < rows) {
                return new int[] { section, position };
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("no item at position " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? getSectionHeaderItem(at[0]) : getRowItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent) : getRowView(at[0], at[1], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return getSectionHeaderViewTypeCount() + getRowViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? getSectionHeaderItemViewType(at[0]) : getSectionHeaderViewTypeCount() + getRowViewType(at[0], at[1]);
    }

    @Override
    public boolean isEnabled(int position) {
        return locate(position)[1] >= 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] at = locate(position);
        if (at[1] >= 0) {
            onRowItemClick(parent, view, at[0], at[1], id);
        }
    }
}
