/*
 * A ViewGroup that lays nine ImageView points in a square as wide as the screen, follows the
 * finger over them and draws lines between the points it has passed. Each touch-down or move adds
 * the point under the finger once and appends that point's number to the pattern. Lifting the
 * finger after at least one point turns input off, then either hands the pattern to the listener
 * or compares it with the password. Input stays off until the delayed reset from clearPattern
 * runs, and the caller has to request that reset.
 */
package com.dorrinex.android.kidswatch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrinex.android.kidswatch.gesture.GestureNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码绘制控件：3×3 个点，手指经过的点依次连线
 */
public class GestureLockView extends ViewGroup {

    private static final int LINE_COLOR = 0xFF33B5E5;
    private static final int WRONG_LINE_COLOR = 0xFFC70C1E;

    // 验证模式：与password比较；否则把绘制的手势交给listener
    private final boolean verifyMode;
    private final String password;
    private final GestureLockEvents.GestureLockListener listener;

    // The square's side is the screen width; each point sits in the middle of its third.
    private final int size;
    /**
     * Node i+1 wraps child view i because the views are added in index order; onMeasure and
     * onLayout rely on this when they find a node's view with getChildAt(index - 1).
     */
    private final List<GestureNode> nodes = new ArrayList<GestureNode>();
    // 已经连上的点，按经过的顺序
    private final List<GestureNode> chosenNodes = new ArrayList<GestureNode>();
    private final StringBuilder pattern = new StringBuilder();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler();

    // 手指当前的位置，连线从最后一个点画到这里
    private int fingerX, fingerY;
    private boolean drawing = false;
    // After the finger leaves, input stays off (and the lines stay) until clearPattern runs.
    private boolean inputEnabled = true;

    public GestureLockView(Context context, boolean verifyMode, String password,
                           GestureLockEvents.GestureLockListener listener) {
        super(context);
        this.verifyMode = verifyMode;
        this.password = password;
        this.listener = listener;
        // ViewGroup skips onDraw by default, and the lines are drawn there.
        setWillNotDraw(false);

        size = getResources().getDisplayMetrics().widthPixels;
        int cell = size / 3;
        int nodeSize = cell / 2;
        for (int i = 0; i < 9; i++) {
            // Each point is half a cell wide and centred in its cell: on a 1080 px screen the cell
            // is 360 and nodeSize is 180, so point 5 (i = 4) spans 450 to 630 on both axes.
            int left = (i % 3) * cell + (cell - nodeSize) / 2;
            int top = (i / 3) * cell + (cell - nodeSize) / 2;
            ImageView image = new ImageView(context);
            addView(image);
            // 序号从1开始，每个点一个字符
            GestureNode node = new GestureNode(left, left + nodeSize, top, top + nodeSize, image, i + 1);
            node.setState(0);
            nodes.add(node);
        }

        linePaint.setStyle(Paint.Style.STROKE);
        // The line width is an eighth of a point, so 22.5 px for 180 px points.
        linePaint.setStrokeWidth(nodeSize / 8f);
        linePaint.setColor(LINE_COLOR);
    }

    /**
     * 把控件加到父容器中
     */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new LayoutParams(size, size));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view is always size by size, and each child is
        // measured exactly to its node's square.
        setMeasuredDimension(size, size);
        for (GestureNode node : nodes) {
            int nodeSize = node.getRightX() - node.getLeftX();
            getChildAt(node.getIndex() - 1).measure(
                    MeasureSpec.makeMeasureSpec(nodeSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(nodeSize, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (GestureNode node : nodes) {
            getChildAt(node.getIndex() - 1).layout(node.getLeftX(), node.getTopY(),
                    node.getRightX(), node.getBottomY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While input is off after a finished pattern, touches are consumed but change nothing, so
        // the shown lines stay until clearPattern runs.
        if (!inputEnabled) {
            return true;
        }
        fingerX = (int) event.getX();
        fingerY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                drawing = true;
                // A point joins only when the finger is inside its square. Passing between
                // squares, or over a point already chosen, adds nothing, so each digit appears at
                // most once.
                GestureNode node = nodeAt(fingerX, fingerY);
                if (node != null && !chosenNodes.contains(node)) {
                    node.setState(1);
                    chosenNodes.add(node);
                    pattern.append(node.getIndex());
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A touch that never reached a point reports nothing and leaves input on.
                if (chosenNodes.size() > 0) {
                    inputEnabled = false;
                    onPatternFinished(pattern.toString());
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true on DOWN is what lets the view receive the MOVE and UP events of the same
        // gesture.
        return true;
    }

    private void onPatternFinished(String drawn) {
        if (!verifyMode) {
            listener.onPatternDrawn(drawn);
        } else if (drawn.equals(password)) {
            listener.onVerifySuccess();
        } else {
            // 显示为错误状态
            for (GestureNode node : chosenNodes) {
                // Failed points get state 2 and the line turns red, and the view keeps this look
                // until clearPattern resets it.
                node.setState(2);
            }
            linePaint.setColor(WRONG_LINE_COLOR);
            invalidate();
            listener.onVerifyFailure();
        }
    }

    private GestureNode nodeAt(int x, int y) {
        for (GestureNode node : nodes) {
            if (x >= node.getLeftX() && x < node.getRightX()
                    && y >= node.getTopY() && y < node.getBottomY()) {
                return node;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < chosenNodes.size(); i++) {
            GestureNode from = chosenNodes.get(i - 1);
            GestureNode to = chosenNodes.get(i);
            canvas.drawLine(from.getCenterX(), from.getCenterY(), to.getCenterX(), to.getCenterY(), linePaint);
        }
        // The segment to the finger is drawn only while the finger is down; after UP, only the
        // lines between chosen points remain.
        if (drawing && chosenNodes.size() > 0) {
            GestureNode last = chosenNodes.get(chosenNodes.size() - 1);
            canvas.drawLine(last.getCenterX(), last.getCenterY(), fingerX, fingerY, linePaint);
        }
    }

    /**
     * 延时清除绘制的手势，清除后才能重新绘制
     *
     * @param delayMs 延时（毫秒），期间连线保持显示
     */
    public void clearPattern(long delayMs) {
        // The reset runs later on the thread whose looper the handler was created with. Each call
        // posts its own reset, and no earlier reset is cancelled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (GestureNode node : nodes) {
                    node.setState(0);
                }
                chosenNodes.clear();
                pattern.setLength(0);
                linePaint.setColor(LINE_COLOR);
                // After a finished pattern, this is the only place where input is turned back on.
                inputEnabled = true;
                invalidate();
            }
        }, delayMs);
    }
}
