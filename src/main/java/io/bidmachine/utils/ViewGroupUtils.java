/*
 * Checks view ancestry and moves views between containers. The add and replace helpers log
 * exceptions through ErrorLogger instead of throwing. Adding first detaches the view from any
 * current parent, since ViewGroup.addView rejects a child that already has one.
 */
package io.bidmachine.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.core.ErrorLogger;

public class ViewGroupUtils {
    
    /**
     * Walks up from the child's parent. With the child in F inside L, containsView(L, child)
     * checks F, then recurses on F and finds L. A parent that is not a ViewGroup ends the walk
     * with false.
     */
    public static boolean containsView(@NonNull ViewGroup viewGroup, @NonNull View child) {
        ViewParent parent = child.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            return parentViewGroup.equals(viewGroup) || containsView(viewGroup, parentViewGroup);
        }
        return false;
    }
    
    public static void replaceView(@NonNull ViewGroup parent, @NonNull View view,
                                   @Nullable ViewGroup.LayoutParams layoutParams) {
        // If removal fails, the failure is logged and the add still goes ahead.
        try {
            parent.removeAllViews();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        addViewSafely(parent, view, layoutParams);
    }
    
    public static void addViewSafely(@NonNull ViewGroup parent, @NonNull View view,
                                     @Nullable ViewGroup.LayoutParams layoutParams) {
        try {
            removeFromParent(view);
            if (layoutParams != null) {
                parent.addView(view, layoutParams);
            } else {
                parent.addView(view);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
    
    public static void removeFromParent(@Nullable View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
