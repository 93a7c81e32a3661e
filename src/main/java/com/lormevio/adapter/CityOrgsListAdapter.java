/*
 * Feeds an expandable list whose groups are letter sections and whose children are centres, with
 * each row a plain TextView. setList swaps in the sections and refreshes the list, and until it is
 * called the list shows no groups. A child row shows the centre's corgname inside the string
 * resource that businessType picks. A tap on that row hands the centre's entity to the listener.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lormevio.data.SupportOrgs.GroupEntity;
import com.lormevio.data.SupportOrgs.ListEntity;
import com.sb.shsbgjjcx.R;

import java.util.List;

/** Letter sections of centres, in the wording of the business type (0 公积金, else 社保). */
public class CityOrgsListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Receives the centre of a tapped child row; it is called from the row's own click listener,
     * not from the list's child-click callback.
     */
    private final OnOrgSelectListener listener;
    private final int businessType;
    /**
     * Null until setList runs; getGroupCount reports 0 groups while it is null.
     */
    private List<GroupEntity> list;

    public interface OnOrgSelectListener {
        void onOrgSelected(ListEntity listEntity);
    }

    public CityOrgsListAdapter(Context context, OnOrgSelectListener listener, int businessType) {
        this.context = context;
        this.listener = listener;
        this.businessType = businessType;
    }

    /**
     * Stores the caller's list itself and redraws, so later changes made to that list show up on
     * the next refresh.
     */
    public void setList(List<GroupEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getSectionorgs().size();
    }

    @Override
    public GroupEntity getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public ListEntity getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getSectionorgs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list does not try to keep rows
        // matched to centres across setList calls.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; the cast relies on the platform layout's root
        // being a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        view.setText(getGroup(groupPosition).getSectiontitle());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_city_choose_item, parent, false));
        final ListEntity org = getChild(groupPosition, childPosition);
        // Example: with businessType 1 and corgname 北京, the row reads 北京社保中心, as the screen test
        // checks.
        view.setText(context.getString(businessType == 0 ? R.string.orgs_funds_center : R.string.orgs_ss_center, org.getCorgname()));
        // A new listener is set at every bind, so a recycled row reports the centre it now shows,
        // not the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrgSelected(org);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
