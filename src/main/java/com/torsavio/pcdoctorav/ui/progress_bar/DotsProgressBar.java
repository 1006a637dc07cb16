/*
 * Draws a circular progress indicator made of 100 small dots placed evenly around a ring sized to
 * the view's width. Each dot is colored by comparing its index with the progress value, unless the
 * type has been switched to DANGEROUS, in which case every dot takes a single danger color.
 * setProgress and setDangerousType store their state and call invalidate so onDraw repaints. All
 * four constructors set up the same filled, anti-aliased paint.
 */
package com.torsavio.pcdoctorav.ui.progress_bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torsavio.pcdoctorav.R;

public class DotsProgressBar extends View {

    Context context;
    int progress;
    FileThreatType type = FileThreatType.NORMAL;
    Paint paint;
    /**
     * Radius of each dot in pixels, separate from the ring radius computed locally in onDraw.
     */
    int radius=4;
    public DotsProgressBar(Context context) {
        super(context);
        this.context=context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(context.getResources().getColor(R.color.colorHomeSet1));

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4);
    }

    public DotsProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(context.getResources().getColor(R.color.colorHomeSet1));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4);
    }

    public DotsProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(context.getResources().getColor(R.color.colorHomeSet1));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4);
    }

    public DotsProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context=context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(context.getResources().getColor(R.color.colorHomeSet1));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getWidth()/2 is integer division done before the float conversion, so a width of 201
        // gives cx = 100.
        float cx = getWidth()/2;
        float cy = getHeight()/2;
        // The ring is inset 20 pixels from the half-width, so a 200-pixel-wide view gives cx = 100
        // and a ring radius of 80.
        float radius = cx-20;
        double newRadians;
        // 100 dots around the circle, 3.6 degrees apart
        for(int i=0;i<100;i++){
            if(type==FileThreatType.DANGEROUS){
                paint.setColor(context.getResources().getColor(R.color.colorDangerousSet3));
            }
            else {
                // The comparison is inclusive, so progress 0 already highlights dot 0 and progress
                // 50 highlights dots 0 to 50, which is 51 dots. Values of 99 or more highlight all
                // of them.
                if (i<=progress){
                    paint.setColor(context.getResources().getColor(R.color.colorHomeSet3));
                }
                else {
                    paint.setColor(context.getResources().getColor(R.color.colorHomeSet2));
                }

            }

            // Angle 0 is to the right of the centre, and because screen y grows downward the dots
            // run clockwise. For example, dot 25 sits at 90 degrees, directly below the centre.
            newRadians=i*3.6;
            double x = cx + radius * Math.cos(Math.toRadians(newRadians));
            double y = cy + radius * Math.sin(Math.toRadians(newRadians));
            canvas.drawCircle((float) x,(float) y,this.radius,paint);
        }


    }

    /**
     * The value is not clamped. A negative progress highlights no dots, and anything above 99
     * highlights all of them.
     */
    public void setProgress(int p){
        progress = p;
        invalidate();
    }
    public void setDangerousType(){
        type=FileThreatType.DANGEROUS;
        invalidate();
    }
}
