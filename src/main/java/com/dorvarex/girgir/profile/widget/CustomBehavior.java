/*
 * Adjusts AppBarLayout behavior so that a fling coming from a nested scrolling child can be
 * stopped early. It uses reflection to place its own OverScroller in an ancestor's field, so it
 * can abort that scroller during a non-touch pre-scroll. When the bar's offset is zero, it also
 * stops the nested scroll. Each pre-scroll records the target and type, and the YscrollView bottom
 * listener uses them later. That listener therefore only has a real target to stop after at least
 * one onNestedPreScroll has run.
 */
package com.dorvarex.girgir.profile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class CustomBehavior extends AppBarLayout.Behavior{

    /**
     * Written on each onNestedPreScroll and read by the bottom listener; null and 0 until the
     * first pre-scroll.
     */
    private View nestedScrollTarget;

    private int nestedScrollType;

    public CustomBehavior(){
        super();
    }

    public CustomBehavior(Context context, AttributeSet attrs){
        super(context, attrs);
        // The no-argument constructor skips this, so in that case the scroller is first created in
        // onNestedPreScroll.
        initScroller(context);
    }

    private OverScroller scroller;
    private void initScroller(Context context) {
        if (scroller != null) {
            return;
        }
        scroller = new OverScroller(context);
        try {
            Field field;
            // Counts three levels up from the runtime class, so a subclass of CustomBehavior would
            // point at a different ancestor. If the lookup fails, the error is printed and the
            // parent keeps its own scroller.
            field = getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("scroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        nestedScrollTarget = target;
        nestedScrollType = type;
        initScroller(child.getContext());
        // Only fling-driven (non-touch) scrolling is intercepted; touch drags pass straight to
        // super.
        if(type == ViewCompat.TYPE_NON_TOUCH){
            //fling
            try{
                if(scroller.computeScrollOffset()){
                    scroller.abortAnimation();
                }
                Log.d("CustomBehavior", "getTopAndBottomOffset = " + getTopAndBottomOffset());
                // An offset of 0 means the bar is at its top position, so the fling is ended
                // there.
                if(getTopAndBottomOffset() == 0){
                    ViewCompat.stopNestedScroll(target, type);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // This runs in every case, after any fling handling, so the normal consumption of dy still
        // happens.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    public void setScrollListener(YscrollView scrollView){
        scrollView.setListener(new YscrollView.YscrollListener() {
            @Override
            public void scrollBottom() {
                Log.d("CustomBehavior", "onScrollChanged bottom");
                try{
                    // Stops whatever nested scroll the last pre-scroll recorded; any exception,
                    // including one from a not-yet-set target, is printed and swallowed.
                    ViewCompat.stopNestedScroll(nestedScrollTarget, nestedScrollType);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            
        });
    }
}
