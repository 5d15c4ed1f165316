/*
 * Grid view that installs a scroll listener in every constructor so that scrolling requests a
 * fresh layout. While the first item is visible, every scroll callback requests layout. Otherwise
 * the notFirst toggle lets only every second callback do so.
 */
package com.zaltazo.yourflix.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class WrappingGridView extends GridView {
    /**
     * Toggle shared across onScroll calls and reset to false after each layout request.
     */
    Boolean notFirst = false;

    public WrappingGridView(Context context) {
        super(context);
        setScrollHook();
    }

    public WrappingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollHook();
    }

    public WrappingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScrollHook();
    }

    public void setScrollHook(){
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem != 0){
                    if(!notFirst) {
                        notFirst = true;
                    } else {
                        requestLayout();
                        notFirst = false;
                    }
                } else {
                    requestLayout();
                    notFirst = false;
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
