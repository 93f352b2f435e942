/*
 * Attaches to a CustomRecycler inside a CoordinatorLayout and moves it vertically as nested
 * scrolling happens. Each framework callback casts the child to CustomRecycler and passes it to a
 * public handler with the same arguments. Subclasses can therefore override these typed handlers
 * instead of the framework methods. The three allows methods return true, so the child depends on
 * every sibling, accepts every nested scroll and reports a change on each dependency update. Only
 * handleNestedScroll adds behaviour of its own; the other handlers defer to the superclass.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;

import java.util.List;

/**
 * Any view given this behavior must be a CustomRecycler, because each callback casts the child and
 * any other view type throws ClassCastException before a handler runs.
 */
public class ScrollBehavior extends CoordinatorLayout.Behavior {

    // The framework callbacks below forward to the typed handlers further down.
    @Override
    public void onNestedScroll(CoordinatorLayout parent, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(parent, (CustomRecycler) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dx, int dy, int[] consumed) {
        handleNestedPreScroll(parent, (CustomRecycler) child, target, dx, dy, consumed);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Returning true makes CoordinatorLayout treat every sibling as a dependency, so the
        // changed and removed callbacks fire for each of them.
        return allowsScroll(parent, (CustomRecycler) child, dependency);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout parent, View child, View target, float velocityX, float velocityY) {
        return handleNestedPreFling(parent, (CustomRecycler) child, target, velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout parent, View child, View target, float velocityX, float velocityY, boolean consumed) {
        return handleNestedFling(parent, (CustomRecycler) child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // True here is what makes the coordinator deliver the later pre-scroll, scroll and fling
        // calls for this child.
        return allowsNestedStart(parent, (CustomRecycler) child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout parent, View child, View target, View dependency, int target_child_count) {
        // The accept notification goes to handleNestedStop, which passes it unchanged to the
        // superclass.
        handleNestedStop(parent, (CustomRecycler) child, target, dependency, target_child_count);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // A true result tells CoordinatorLayout that the child's size or position changed whenever
        // any dependency changes.
        return allowsFling(parent, (CustomRecycler) child, dependency);
    }

    // onDependentViewRemoved and onStopNestedScroll forward to handlers that call the superclass.
    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        handleDependencyChange(parent, (CustomRecycler) child, dependency);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, View child, View dependency) {
        resetDependency(parent, (CustomRecycler) child, dependency);
    }

    public ScrollBehavior() {
        super();
    }

    public ScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Returns the first CustomRecycler in the list, or null if there is none.
    CustomRecycler findRecycler(List<View> dependencies) {
        View v = null;
        // The size is read once, and an empty list skips the loop and returns null.
        for( int i = 0, z = dependencies.size(); i < z; i++ ){
            View dependency = dependencies.get(i);
            // Breaking on the first match keeps the earliest CustomRecycler when several are in
            // the list.
            if (dependency instanceof CustomRecycler) {
                v = dependency;
                break;
            }
        }
        return (CustomRecycler) v;
    }

    /**
     * Backs layoutDependsOn, so overriding it narrows which siblings count as dependencies.
     */
    public boolean allowsScroll(CoordinatorLayout parent, CustomRecycler child, View dependency){
        return true;
    }


    /**
     * Backs onDependentViewChanged, and its true result reports that the child changed.
     */
    public boolean allowsFling(CoordinatorLayout parent, CustomRecycler child, View dependency){
        return true;
    }

    public void resetDependency(CoordinatorLayout parent, CustomRecycler child, View dependency){
        super.onStopNestedScroll(parent, child, dependency);
    }

    /**
     * Backs onStartNestedScroll and ignores nestedScrollAxes, so scrolls on both axes are
     * accepted.
     */
    public boolean allowsNestedStart(CoordinatorLayout parent, CustomRecycler child, View directTargetChild, View target, int nestedScrollAxes){
        return true;
    }

    public void handleNestedStop(CoordinatorLayout parent, CustomRecycler child, View target, View dependency, int target_child_count){
        super.onNestedScrollAccepted(parent,child,target,dependency,target_child_count);
    }

    public void handleDependencyChange(CoordinatorLayout parent, CustomRecycler child, View dependency){
        super.onDependentViewRemoved(parent,child,dependency);
    }

    /**
     * The superclass runs first, then the child moves by the distance the target consumed. A
     * dyConsumed of 12 shifts its top and bottom down 12 pixels, -12 shifts them up, and 0 leaves
     * it in place. Unconsumed deltas and horizontal values are not applied.
     */
    public void handleNestedScroll(CoordinatorLayout parent, CustomRecycler child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed){
        super.onNestedScroll(parent,child,target,dxConsumed,dyConsumed,dxUnconsumed,dyUnconsumed);
        ViewCompat.offsetTopAndBottom(child,dyConsumed);
    }

    public void handleNestedPreScroll(CoordinatorLayout parent, CustomRecycler child, View target, int dx, int dy, int[] consumed){
        // Adds no pre-scroll handling of its own, so the consumed array holds only what the
        // superclass writes.
        super.onNestedPreScroll(parent,child,target,dx,dy,consumed);
    }

    public boolean handleNestedFling(CoordinatorLayout parent, CustomRecycler child, View target, float velocityX, float velocityY, boolean consumed){
        // Both fling handlers return the superclass result unchanged.
        return super.onNestedFling(parent,child,target,velocityX,velocityY,consumed);
    }

    public boolean handleNestedPreFling(CoordinatorLayout parent, CustomRecycler child, View target, float velocityX, float velocityY){
        return super.onNestedPreFling(parent,child,target,velocityX,velocityY);
    }

}
