package vpbs;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Stand-in for the vpbs library (not served by Maven Central): material's BottomSheetBehavior,
 * which does the sheet's work; the library only adds scrolling of a ViewPager inside the sheet.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        Object behavior = params instanceof androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams
                ? ((androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) params).getBehavior() : null;
        if (!(behavior instanceof ViewPagerBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with ViewPagerBottomSheetBehavior");
        }
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }
}
