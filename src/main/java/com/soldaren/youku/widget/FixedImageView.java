/*
 * Keeps its measured width and derives its height from it, either by a fixed ratio picked with the
 * youku_fixed_proportion attribute or by a multiplier set through setAspect, then measures with
 * both sizes exact.
 */
package com.soldaren.youku.widget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.soldaren.youku.R;

public class FixedImageView extends AppCompatImageView {
    private int proportionMode=0;
    /**
     * Height-to-width multiplier; 0 means proportionMode decides.
     */
    private double aspect=0;
    public FixedImageView(Context context) {
        this(context,null);
    }

    public FixedImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FixedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.youku_FixedImageView);
        proportionMode=ta.getInt(R.styleable.youku_FixedImageView_youku_fixed_proportion,0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size, or 0 for an unspecified width, which then makes the
        // height 0 too.
        setMeasuredDimension(getDefaultSize(0,widthMeasureSpec),getDefaultSize(0,heightMeasureSpec));
        int width=getMeasuredWidth();
        int height=0;
        if(aspect==0){
            switch(proportionMode){
                // Integer division truncates: width 100 in mode 0 gives 900/16 = 56.
                case 0:
                    height=9*width/16; //16:9
                    break;
                case 1:
                    height=2*width/3;
                    break;
                case 2:
                    height=3*width/4;
                    break;
                case 3:
                    height=width;
                    break;
                case 4:
                    // Taller than wide: width 320 gives height 512.
                    height=16*width/10;
                    break;
                default:
                    height=9*width/16;
                    break;
            }
        }else{
            // Aspect 0.5 and width 300 give 150; setAspect(0) returns to the attribute mode.
            height= (int) (aspect*width);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY));
    }

    public void setAspect(double asp){
        this.aspect=asp;
        requestLayout();
    }
}
