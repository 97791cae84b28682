/*
 * Rebuilds a row of tag labels, one per comment segment, inside a flow layout on each bind. Each
 * label is styled in code with sizes derived from one dp converted to pixels.
 */
package com.cyveto.coplay.holder;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ExInfo;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.ViewUtils;
import com.cyveto.sports.common.view.FlowLayout;

import java.util.List;

public final class TagsHolder extends BaseHolder<List<ExInfo.CommentSegment>> {

	private FlowLayout tagLayout;

	public TagsHolder(View view) {
		super(view);
	}

	@Override
	public final void initView(View parent) {
		tagLayout = (FlowLayout) parent.findViewById(R.id.fl_tags);

	}

	@Override
	public final void bindData(List<ExInfo.CommentSegment> segments) {
	        if (segments != null) {
		    // Clears the labels from any earlier bind so that reusing the holder does not append a
		    // second set. A null list skips this, leaving the old labels in place.
		    tagLayout.removeAllViews();
		    
		    // One dp in pixels is used as the base unit, so every margin and padding below scales
		    // with screen density.
		    int margin = DisplayUtil.dpToPx(tagLayout.getContext(), 1);
		    for (ExInfo.CommentSegment segment : segments) {
		        TextView textView = new TextView(tagLayout.getContext());
			// -2 is WRAP_CONTENT for both width and height, so each label sizes to its own text.
			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(-2,-2);
			layoutParams.rightMargin = 7 * margin;
			textView.setLayoutParams(layoutParams);
			// For example, a segment named "Friendly" with count 3 shows "Friendly(3)".
			textView.setText(segment.getName()+"("+segment.getCount()+")");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textView.setTextColor(Color.parseColor("#ffd600"));
			// Gives 13 dp of horizontal padding and 4 dp of vertical padding, on top of the 7 dp
			// right margin set above.
			textView.setPadding(13 * margin, 4 * margin, 13 * margin, 4 * margin);
			ViewUtils.setBackgroundColor(textView, Color.parseColor("#27262b"));
			tagLayout.addView(textView);
		    }
	        }
	}

}
