/*
 * Keeps the parent's staggered scale and opacity animation but draws each of the eight points as a
 * rounded bar on a smaller ring (width/2.5), rotated to point along its angle.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundRectDotsRenderer extends CircleDotsRenderer {
    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleRadius = getTargetWidth() / 10;      //小圆的半径
        for (int i = 0; i < 8; i++) {                   //八个小点
            canvas.save();
            Point2 point = getDotPosition(getTargetWidth(), getTargetHeight(), getTargetWidth()/2.5f - circleRadius, (Math.PI / 4) * i);
            canvas.translate(point.x, point.y);         //小点定位
            canvas.scale(scales[i], scales[i]);         //随动画缩放
            canvas.rotate(i * 45);                      //按位置旋转
            paint.setAlpha(alphas[i]);
            // The bar spans -r to 1.5r across and ±r/1.5 up and down, so r = 10 gives (-10, -6.67,
            // 15, 6.67); rotating by i × 45° matches the dot's angle, which steps by π/4.
            RectF oval = new RectF(-circleRadius, -circleRadius / 1.5f, circleRadius * 1.5f, circleRadius / 1.5f);
            canvas.drawRoundRect(oval, 5, 5, paint);
            canvas.restore();
        }
    }
}
