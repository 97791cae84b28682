/*
 * Lays children out left to right and wraps them onto a new row when the next one would overflow
 * the width, with lineSpacing pixels between rows. onMeasure and onLayout run the same wrap test,
 * so the rows measured match the rows placed, and both skip gone children. The generate methods
 * give children MarginLayoutParams, and their margins count toward row width and height. onLayout
 * also records usableWidth and, in lineCounts, the number of children on each row.
 */
package com.cyveto.sports.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.sports.common.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
   /**
    * Width inside the horizontal padding, refreshed on each onLayout.
    */
   private int usableWidth;
   List<View> views = new ArrayList<View>();
   /**
    * Children per row from the last onLayout. It always has at least one entry, and is [0] when no
    * child is visible.
    */
   List<Integer> lineCounts = new ArrayList();
   private int lineSpacing = 0;
   private Context context;

   public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.context = context;
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
      // Gap in pixels added between rows only, not above the first row or below the last.
      lineSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
      a.recycle();
   }

   public FlowLayout(Context context) {
      this(context, null);
   }

   public FlowLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int paddingLeft = getPaddingLeft();
      int paddingRight = getPaddingRight();
      int paddingTop = getPaddingTop();
      int paddingBottom = getPaddingBottom();
      // 获得它的父容器为它设置的测量模式和大小
      int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
      int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
      int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

      //如果是warp_content情况下，记录宽和高
      int width = 0;
      int height = 0;
      /**
       * 记录每一行的宽度
       */
      int lineWidth = paddingLeft + paddingRight;
      /**
       * 每一行的高度，累加至height
       */
      int lineHeight = 0;

      for (int i = 0; i < getChildCount(); i++) {
         View child = getChildAt(i);
         // 测量每一个child的宽和高
         if (child.getVisibility() == GONE) {
            continue;
         }
         int childWidth = 0;
         int childHeight = 0;
         MarginLayoutParams lp = null;
         // 得到child的lp
         ViewGroup.LayoutParams childParams = child.getLayoutParams();
         // With margin params, the margins are added to the child's footprint.
         // measureChildWithMargins is also told paddingTop plus the rows already stacked as used
         // height.
         if (childParams instanceof MarginLayoutParams) {
            // 当child的布局是margin时，需要加上他的margin值
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, paddingTop + height);
            lp = (MarginLayoutParams) childParams;
            childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
         }
         else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
         }

         //要换行的情况
         if (lineWidth > paddingLeft + paddingRight && lineWidth + childWidth > sizeWidth) {
            // A wrap happens only when the row already holds a child and this one would pass
            // sizeWidth; row width starts at the two paddings. With sizeWidth 200, padding 10 each
            // and widths 80, 80, 50, the row width runs 20, 100, 180, then 180 + 50 > 200 wraps
            // the third. A first child wider than the view stays on its row.
            height += (lineHeight + lineSpacing);
            lineHeight = childHeight;
            lineWidth = paddingLeft + paddingRight;

         }
         else {
            lineHeight = Math.max(lineHeight, childHeight);
         }

         lineWidth += (childWidth);
      }

      // Width always takes the spec size, even for wrap_content. Height adds both paddings and the
      // last row, which the loop never added.
      width = sizeWidth;
      height += (paddingTop + paddingBottom + lineHeight);

      // Only an exact height spec replaces the computed height; under AT_MOST or UNSPECIFIED the
      // computed height is used as is.
      setMeasuredDimension(width, modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height);

   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      int paddingLeft = getPaddingLeft();
      int paddingRight = getPaddingRight();
      int paddingTop = getPaddingTop();
      //获得当前的宽度
      int width = r - l;
      // r - l equals the measured width, so the wrap test below splits rows the same way onMeasure
      // did.
      usableWidth = width - paddingLeft - paddingRight;
      //每一行的数量
      int line_count = 0;

      lineCounts.clear();
      int left = paddingLeft;

      int top = paddingTop;
      int lineWidth = paddingLeft + paddingRight;
      int lineHeight = 0;

      for (int i = 0; i < getChildCount(); i++) {
         View child = getChildAt(i);
         if (child.getVisibility() == GONE) {
            continue;
         }

         int measuredWidth = child.getMeasuredWidth();
         int measuredHeight = child.getMeasuredHeight();

         /**
          * 获取lp和child的width和height
          */
         int childWidth = 0;
         int childHeight = 0;
         int childLeft;
         int childTop;
         int childRight;
         int childBottom;

         MarginLayoutParams lp = null;
         ViewGroup.LayoutParams childParams = child.getLayoutParams();

         if (childParams instanceof MarginLayoutParams) {
            lp = (MarginLayoutParams) childParams;
            childWidth = measuredWidth + lp.leftMargin + lp.rightMargin;
            childHeight = measuredHeight + lp.topMargin + lp.bottomMargin;

            childLeft = left + lp.leftMargin;
            childTop = top + lp.topMargin;
            childRight = childLeft + measuredWidth;
            childBottom = childTop + measuredHeight;

         }
         else {
            childWidth = measuredWidth;
            childHeight = measuredHeight;
            childLeft = left;
            childTop = top;
            childRight = left + measuredWidth;
            childBottom = top + measuredHeight;
         }

         /**
          * 判断当前line是否已经存满了，如果是，换行并重新计算child的位置
          */
         //要换行的情况
         if (lineWidth > paddingLeft + paddingRight && lineWidth + childWidth > width) {
            //记录这一行的child数量
            lineCounts.add(line_count);
            // The new row starts below the tallest child of the finished row plus lineSpacing, and
            // the child is moved to the left padding of that row.
            top += lineHeight + lineSpacing;
            lineHeight = 0;
            line_count = 0;
            lineWidth = paddingLeft + paddingRight;
            left = paddingLeft;

            //调整
            if (lp != null) {
               childLeft = paddingLeft + lp.leftMargin;
               childTop = top + lp.topMargin;
               childRight = childLeft + measuredWidth;
               childBottom = childTop + measuredHeight;

            }
            else {
               childLeft = paddingLeft;
               childTop = top;
               childRight = paddingLeft + measuredWidth;
               childBottom = top + measuredHeight;

            }
         }
         /**
          * 进行child布局
          */
         child.layout(childLeft, childTop, childRight, childBottom);

         line_count++;
         lineHeight = Math.max(lineHeight, childHeight);
         left += childWidth;

         lineWidth += childWidth;
      }
      /**
       * 记录每一行数量至集合
       */
      lineCounts.add(line_count);

   }

   /**
    * 重写这个方法的目的是将LayoutParams处理成MarginLayoutParams
    */
   @Override
   protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
      // Wraps incoming params as MarginLayoutParams, copying only width and height with zero
      // margins, so the margin branches in onMeasure and onLayout apply.
      return new MarginLayoutParams(p);
   }

   @Override
   public LayoutParams generateLayoutParams(AttributeSet attrs) {
      // Lets layout_margin attributes in XML reach the children.
      return new MarginLayoutParams(getContext(), attrs);
   }

   @Override
   protected LayoutParams generateDefaultLayoutParams() {
      // Wraps the default width and height as margin params with zero margins.
      return new MarginLayoutParams(super.generateDefaultLayoutParams());
   }

}
