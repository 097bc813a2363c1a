/*
 * Lists the features of one membership level, each row showing an icon, a feature text and a
 * permission text. The constructor uses the level to pick three parallel resource arrays, and each
 * row reads index "position" from all three. Level 1 gives three rows, level 2 three, and level 3
 * five. Any other level falls back to level 1's arrays. The level cannot change after
 * construction.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;

public class MemberShipAdapter extends BaseAdapter {
	private Context mContext;

	private int mMemberLevel;

	private LayoutInflater mInflater;

	/**
	 * The arrays for each level are parallel, so row i takes entry i of the function, icon and
	 * permission arrays. All three arrays for a level must have equal length, because getCount
	 * looks only at the function array.
	 */
	private final int[] memberCommonFunction = { R.string.member_common_function1,
			R.string.member_common_function2, R.string.member_common_function3 };

	private final int[] memberCommonFunctionIcon = {
			R.drawable.member_common_function_icon1,
			R.drawable.member_common_function_icon2,
			R.drawable.member_common_function_icon3 };

	private final int[] memberCommonPermission = {
			R.string.member_common_permission1,
			R.string.member_common_permission2,
			R.string.member_common_permission3 };

	private final int[] memberAdvanceFunction = {
			R.string.member_advance_function1,
			R.string.member_advance_function2,
			R.string.member_advance_function3 };

	private final int[] memberAdvanceFunctionIcon = {
			R.drawable.member_common_function_icon1,
			R.drawable.member_advance_function_icon2,
			R.drawable.member_common_function_icon3 };

	private final int[] memberAdvancePermission = {
			R.string.member_advance_permission1,
			R.string.member_advance_permission2,
			R.string.member_advance_permission3 };

	private final int[] memberSpecialFunction = {
			R.string.member_special_function1,
			R.string.member_special_function2,
			R.string.member_special_function3,
			R.string.member_special_function4,
			R.string.member_special_function5 };

	/**
	 * The icon arrays for the higher levels reuse drawables from the common and advance sets, so
	 * changing one drawable changes it in several levels at once.
	 */
	private final int[] memberSpecialFunctionIcon = {
			R.drawable.member_common_function_icon1,
			R.drawable.member_special_function_icon2,
			R.drawable.member_special_function_icon3,
			R.drawable.member_advance_function_icon2,
			R.drawable.member_common_function_icon3 };

	private final int[] memberSpecialPermission = {
			R.string.member_special_permission1,
			R.string.member_special_permission2,
			R.string.member_special_permission3,
			R.string.member_special_permission4,
			R.string.member_special_permission5 };

	/**
	 * These three fields point at one level's arrays and are assigned once, in the constructor.
	 */
	private int[] mMemberFunction;

	private int[] mMemberFunctionIcon;

	private int[] mMemberPermission;

	public MemberShipAdapter(Context context, int memberLevel) {
		this.mContext = context;
		this.mMemberLevel = memberLevel;

		mInflater = LayoutInflater.from(this.mContext);

		// Example: a memberLevel of 3 selects the special arrays, so five rows appear. A
		// memberLevel of 0 or 4 hits the default and shows the three common rows.
		switch (this.mMemberLevel) {
		case 1:
			this.mMemberFunction = memberCommonFunction;
			this.mMemberFunctionIcon = memberCommonFunctionIcon;
			this.mMemberPermission = memberCommonPermission;
			break;
		case 2:
			this.mMemberFunction = memberAdvanceFunction;
			this.mMemberFunctionIcon = memberAdvanceFunctionIcon;
			this.mMemberPermission = memberAdvancePermission;
			break;
		case 3:
			this.mMemberFunction = memberSpecialFunction;
			this.mMemberFunctionIcon = memberSpecialFunctionIcon;
			this.mMemberPermission = memberSpecialPermission;
			break;
		default:
			this.mMemberFunction = memberCommonFunction;
			this.mMemberFunctionIcon = memberCommonFunctionIcon;
			this.mMemberPermission = memberCommonPermission;
		}
	}

	@Override
	public int getCount() {
		// The row count is the length of the selected function array, for example 5 at level 3.
		return mMemberFunction == null ? 0 : mMemberFunction.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no data object and no stable id, so callers must work from the position
		// alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberShipAdapterViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.user_center_fragment_member_ship_level_list_item,
					parent, false);
			holder = new MemberShipAdapterViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.member_ship_item_level_icon);
			holder.function = (TextView) convertView
					.findViewById(R.id.member_ship_item_function_desc);
			holder.permission = (TextView) convertView
					.findViewById(R.id.member_ship_item_permission_desc);
			convertView.setTag(holder);
		} else {
			holder = (MemberShipAdapterViewHolder) convertView.getTag();
		}

		// All three arrays are indexed by position, so a position at or beyond the function
		// array's length throws ArrayIndexOutOfBoundsException.
		holder.icon.setImageResource(mMemberFunctionIcon[position]);
		holder.function.setText(mMemberFunction[position]);
		holder.permission.setText(mMemberPermission[position]);

		return convertView;
	}
}
