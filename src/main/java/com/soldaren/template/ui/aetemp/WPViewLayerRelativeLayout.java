package com.soldaren.template.ui.aetemp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lansosdk.box.ViewLayer;

/**
 * The layout above the draw pad whose content (stickers) the draw pad takes in through a view
 * layer. bindViewLayer attaches it to the layer the draw pad created.
 */
public class WPViewLayerRelativeLayout extends RelativeLayout {
    private ViewLayer viewLayer;

    public WPViewLayerRelativeLayout(Context context) {
        super(context);
    }

    public WPViewLayerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPViewLayerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindViewLayer(ViewLayer viewLayer) {
        this.viewLayer = viewLayer;
    }

}
