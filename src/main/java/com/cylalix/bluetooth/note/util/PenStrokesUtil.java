/*
 * Renders pen strokes, each a list of dots, onto an Android Canvas. Each dot's x and y are
 * multiplied by 100, shifted by an origin and scaled into canvas pixels, and its pressure sets the
 * line width. A stroke's first dot is drawn as a point and each later dot as a line from the one
 * before it. The caller's Paint is changed in place with each stroke's color and each dot's width,
 * so it keeps the last values set. One variant also reports which vertical halves of the page the
 * strokes start and end in.
 */
package com.cylalix.bluetooth.note.util;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.Stroke;

public class PenStrokesUtil {
    /**
     * Width multiplier and pressure divisor for both drawStroke overloads; they are mutable
     * statics, so a change affects all later drawing in the process.
     */
    public static float MULTITHICK = 2F;
    public static int MAXFORCE = 255;

    public static void drawStrokes(Canvas drawCanvas, Paint paint, ArrayList<Stroke> strokes, float xLeft,
            float yTop, float widthscale, float heightscale) {
        Stroke stroke;
        // 循环每个笔迹
        for (int i = 0; i < strokes.size(); i++) {
            stroke = strokes.get(i);
            // Strokes are drawn in list order, so later strokes paint over earlier ones.
            drawStroke(drawCanvas, paint, stroke, xLeft, yTop, widthscale, heightscale);
        }
    }

    /**
     * Draws every stroke like drawStrokes and returns a two-bit mask: bit 0 is set when a tested
     * start or end dot lies in the half nearer startY, bit 1 when one lies in the far half, so 3
     * means both halves were touched.
     */
    public static int drawStrokesReturnErrorBookType(Canvas drawCanvas, Paint paint, ArrayList<Stroke> strokes,
            float xLeft, float yTop, float widthscale, float heightscale, NoteInfo info) {
        int errorType = 0;
        Stroke stroke;
        // 循环每个笔迹
        float height = info.height - info.startY;
        for (int i = 0; i < strokes.size(); i++) {
            stroke = strokes.get(i);
            // Only strokes with more than two dots are tested, though all are drawn; if none
            // qualifies the method returns 0.
            if (stroke.getDots().size() > 2) {
                Dot startdot = stroke.getDots().get(0);
                Dot enddot = stroke.getDots().get(stroke.getDots().size() - 1);
                // The half is measured on dot y from the page's startY, before the 100 scale. For
                // example, with startY 0 and height 200 a dot at y 120 sets bit 1.
                if (startdot.getY() - info.startY > height / 2) {
                    errorType |= (1 << 1);
                } else {
                    errorType |= (1 << 0);
                }

                if (enddot.getY() - info.startY > height / 2) {
                    errorType |= (1 << 1);
                } else {
                    errorType |= (1 << 0);
                }
            }

            drawStroke(drawCanvas, paint, stroke, xLeft, yTop, widthscale, heightscale);
        }

        return errorType;
    }

    public static void drawStroke(Canvas drawCanvas, Paint paint, Stroke stroke, float xLeft,
            float yTop, float widthscale, float heightscale) {
        float lastx = 0, lasty = 0;
        float tempx = 0, tempy = 0;// 参数临时转化
        // 笔迹粗细初始
        int penline_thickness = stroke.thickness;
        // 颜色初始
        paint.setColor(stroke.color);
        // 循环点
        for (int j = 0; j < stroke.getDots().size(); j++) {
            // 取出所在位置
            Dot dot = stroke.getDots().get(j);
            // Coordinates are multiplied by 100 before the origin is subtracted: x 1.5 with xLeft
            // 100 and widthscale 2 maps to (150 - 100) * 2 = 100 px.
            tempx = (float)((dot.x * 100 - xLeft) * widthscale);
            tempy = (float)((dot.y * 100 - yTop) * heightscale);
            // 根据压力计算笔粗细
            int penWidthLine = (int)(dot.pressure * stroke.thickness * MULTITHICK / MAXFORCE);
            // The width truncates pressure * thickness * 2 / 255, so pressure 100 with thickness 1
            // gives 0.78, cut to 0, and is raised here to the minimum of 1.
            if (penWidthLine == 0) {
                penWidthLine = 1;
            }

            paint.setStrokeWidth(penWidthLine);

            // The first dot has no predecessor, so it becomes a point; each later segment takes
            // the width of its end dot.
            if (j == 0) {
                drawCanvas.drawPoint(tempx, tempy, paint);
            }
            else {
                drawCanvas.drawLine(lastx, lasty, tempx, tempy, paint);
            }
            lastx = tempx;
            lasty = tempy;
        }// 结束点循环
    }

    /**
     * @param xLeft 实时数据的x起始位置
     * @param yTop 实时数据的y起始位置
     * @param widthscale 实时数据的宽度比例
     * @param heightscale 实时数据的高度比例
     * @param tichnessScale 笔迹粗细比例
     * @param left 当前页的左上角横坐标， 以左上角为坐标原点
     * @param reportY 当前页的左上角纵坐标，以左上角为坐标原点
     */
    public static void drawStroke(Canvas drawCanvas, Paint paint, Stroke stroke, float xLeft, float yTop,
            float widthscale, float heightscale, float tichnessScale, float left, float reportY, int heightPap,
            int symbol) {
        float lastx = 0, lasty = 0;
        float tempx = 0, tempy = 0;// 参数临时转化
        // 笔迹粗细初始
        int penline_thickness = stroke.thickness;
        // 颜色初始
        paint.setColor(stroke.color);
        // 循环点
        for (int j = 0; j < stroke.getDots().size(); j++) {
            // 取出所在位置
            Dot dot = stroke.getDots().get(j);

            // Same mapping as the other overload, then shifted by left and reportY so the page
            // lands at that offset on the canvas.
            tempx = (float)((dot.x * 100 - xLeft) * widthscale + left);
            tempy = (float)((dot.y * 100 - yTop) * heightscale + reportY);

            // 根据压力计算笔粗细
            int penWidtheLine = (int)(dot.pressure * stroke.thickness * MULTITHICK / MAXFORCE + 0.5);

            // Unlike the other overload, the width was rounded by adding 0.5, so pressure 100 with
            // thickness 1 gives 0.78 + 0.5, cast to 1; 0 can still occur and is raised to 1.
            if (penWidtheLine == 0) {
                penWidtheLine = 1;
            }
            // The whole-pixel width is then scaled by tichnessScale as a float, so fractional
            // widths are possible here.
            paint.setStrokeWidth(penWidtheLine * tichnessScale);

            if (j == 0) {
                drawCanvas.drawPoint(tempx, tempy, paint);
            }
            else {
                drawCanvas.drawLine(lastx, lasty, tempx, tempy, paint);
            }
            lastx = tempx;
            lasty = tempy;
        }// 结束点循环
    }
}
