// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView): a plain ImageView that shows the
// whole picture centred; no zoom gestures.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    /**
     * Only a Context constructor exists here, while the real PhotoView also has the (Context,
     * AttributeSet) constructors that XML inflation uses.
     */
    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
