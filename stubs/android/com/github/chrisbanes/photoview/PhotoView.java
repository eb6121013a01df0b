/*
 * Stand-in for the PhotoView library's zoomable image view, which no registry here serves:
 * a plain ImageView that shows the picture without pinch zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
