/*
 * Measures a view outside a layout pass by building width and height measure specs, calling
 * measure, and reading back the measured size. The nested measurers differ only in the specs they
 * build: unspecified, at-most, exact, or, in AutoMeasurer, specs derived per dimension from the
 * child's layout params and an optional maximum taken from the parent's layout params.
 */
package edu.jalnevan.view_lib.util;

import android.util.Size;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class MeasureSpecUtil {

	/**
	 * measure must run first because getMeasuredWidth and getMeasuredHeight report the result of
	 * the last measure call.
	 */
	private static Size obtainMeasuredSize(@NonNull View view, int widthMeasureSpec, int heightMeasureSpec){
		view.measure(widthMeasureSpec, heightMeasureSpec);
		return new Size(view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/**
	 * The unspecified and exact measurers below pass a bare mode constant as the whole spec, so its
	 * size part is 0. The at-most measurer uses the largest size a spec can hold as its limit.
	 */
	public static class UnspecifiedMeasurer{
		public static Size obtainMeasuredSize(@NonNull View child){
			return MeasureSpecUtil.obtainMeasuredSize(child, MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}

	}

	public static class AtMostMeasurer{
		public static Size obtainMeasuredSize(@NonNull View child){
			return MeasureSpecUtil.obtainMeasuredSize(child,
					MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
		}
	}

	public static class ExtraMeasurer{
		public static Size obtainMeasuredSize(@NonNull View child){
			return MeasureSpecUtil.obtainMeasuredSize(child, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
		}
	}

	public static class AutoMeasurer {
		/**
		 * The parent's layout param width and height serve as maximums, so a parent set to
		 * MATCH_PARENT or WRAP_CONTENT passes a negative value, which the branches below treat as
		 * no limit.
		 */
		public static Size obtainMeasuredSize(@NonNull View child, @NonNull View parent){
			ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
			// 父视图无布局参数时不限制最大宽高
			if(layoutParams == null){
				return obtainMeasuredSize(child);
			}else{
				return obtainMeasuredSize(child, layoutParams.width, layoutParams.height);
			}
		}

		public static Size obtainMeasuredSize(@NonNull View child){
			return obtainMeasuredSize(child, -1, -1);
		}

		/**
		 * The child must have non-null layout params. A positive maximum applies only to
		 * MATCH_PARENT, while a fixed size is capped by any non-negative maximum. Example with
		 * maximum 300: a child width of 500 becomes exactly 300, MATCH_PARENT becomes exactly 300,
		 * WRAP_CONTENT stays unspecified; with maximum -1, MATCH_PARENT becomes unspecified and
		 * 500 stays exactly 500.
		 */
		public static Size obtainMeasuredSize(@NonNull View child, int maxWidthIfMatchParent, int maxHeightIfMatchParent){
			ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
			int widthMeasureSpec;
			switch (childLayoutParams.width) {
				case ViewGroup.LayoutParams.WRAP_CONTENT:
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED);
					break;
				case ViewGroup.LayoutParams.FILL_PARENT:
					if (maxWidthIfMatchParent > 0) {
						widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidthIfMatchParent,
								MeasureSpec.EXACTLY);
					} else {
						widthMeasureSpec = MeasureSpec.makeMeasureSpec(0,
								MeasureSpec.UNSPECIFIED);
					}
					break;
				default:
					// A maximum of 0 caps a fixed size to exactly 0, whereas for MATCH_PARENT the
					// same 0 gives an unspecified spec.
					if(maxWidthIfMatchParent >= 0){
						widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(maxWidthIfMatchParent, childLayoutParams.width),
								MeasureSpec.EXACTLY);
					}else{
						widthMeasureSpec = MeasureSpec.makeMeasureSpec(childLayoutParams.width,
								MeasureSpec.EXACTLY);
					}
					break;
			}
			int heightMeasureSpec;
			// Height follows the same rules as width, using the height maximum.
			switch (childLayoutParams.height) {
				case ViewGroup.LayoutParams.WRAP_CONTENT:
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED);
					break;
				case ViewGroup.LayoutParams.FILL_PARENT:
					if (maxHeightIfMatchParent > 0) {
						heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeightIfMatchParent,
								MeasureSpec.EXACTLY);
					} else {
						heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
								MeasureSpec.UNSPECIFIED);
					}
					break;
				default:
					if(maxHeightIfMatchParent >= 0){
						heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(maxHeightIfMatchParent, childLayoutParams.height),
								MeasureSpec.EXACTLY);
					}else{
						heightMeasureSpec = MeasureSpec.makeMeasureSpec(childLayoutParams.height,
								MeasureSpec.EXACTLY);
					}
					break;
			}
			return MeasureSpecUtil.obtainMeasuredSize(child,widthMeasureSpec,heightMeasureSpec);
		}
	}


}
