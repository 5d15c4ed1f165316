/*
 * Image view that makes itself square by copying its measured height into its width.
 */
package com.zaltazo.yourflix.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

@SuppressWarnings("unused")
public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width follows the height the parent allowed, so a row 120 px high yields a 120 by
        // 120 view whatever width was offered.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
    }
}
