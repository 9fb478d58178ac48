// Stand-in for the yixia SDK sample's recording progress bar (com.yixia.camera.demo.ui.record.views.ProgressView):
// one bar per recorded part, scaled to the maximum duration; a part marked for deletion is drawn red.
package com.yixia.camera.demo.ui.record.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yixia.weibo.sdk.model.MediaObject;

public class ProgressView extends View {

    private final Paint paint = new Paint();
    private int maxDuration = 1;
    private MediaObject mediaObject;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxDuration(int duration) {
        maxDuration = duration;
    }

    public void setData(MediaObject media) {
        mediaObject = media;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mediaObject == null) {
            return;
        }
        float x = 0;
        for (MediaObject.MediaPart part : mediaObject.n) {
            float width = (float) getWidth() * part.getDuration() / maxDuration;
            paint.setColor(part.r ? Color.RED : Color.rgb(0x21, 0x96, 0xF3));
            canvas.drawRect(x, 0, x + width - 2, getHeight(), paint);
            x += width;
        }
    }
}
