package my.com.welnoria;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws a thin divider line under each row of a RecyclerView. */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;

    public SimpleDividerItemDecoration(Context context) {
        paint = new Paint();
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float y = child.getBottom();
            c.drawLine(left, y, right, y, paint);
        }
    }
}
