/*
 * Lets the user place a rectangular crop frame over a bitmap shown in a View and cuts that region
 * out of a bitmap. After the constructor, initPars must run first: it sizes the coordinate helper
 * and creates the four corner vectors that draw, touchListener, the store/load pair and crop_bmp
 * all read. touchListener maps up to two pointers onto ForTouch slots. On press it picks the
 * nearest corner or edge midpoint, and each move event drags that marker within the displayed
 * image. After every move a convexity check turns the frame red and shows a toast while the
 * contour is bad, and crop_bmp rescales the corners from view to bitmap pixels and crops.
 */
package com.alreno.fisheyelens.Utils.FromScanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.Utils.AlrenoToast;

public class CropMarkerController {
    Bitmap bmp;//bitmap which we should draw on canvas (this marker)

    /**
     * Target view: its size sets the bounds and node radii in initPars, it is invalidated after
     * touch changes and it supplies the context for the toast.
     */
    View view;

    public enum STYLE {
        RECTANGLE, CIRCLE
    }

    STYLE style;
    boolean draw_center_nodes;
    boolean draw_nodes_background;

    /**
     * Maps between view coordinates and the local coordinate system of the displayed image
     * (angleLSC), and holds the image's displayed size (widthImageInView, heightImageInView) and
     * its drawing rectangle rectIV.
     */
    BoundsChecker _boundsChecker = new BoundsChecker();

    /**
     * Two slots, so at most two pointers drag markers at once.
     */
    private ForTouch[] touches = new ForTouch[2];
    /**
     * Frame corners in view coordinates, ordered top-left, top-right, bottom-right, bottom-left,
     * as the default inset, the neighbour alignment in secondRegimeTouchMove and crop_bmp all
     * assume; entries stay null until initPars.
     */
    public Vector2d[] angles = new Vector2d[4];
    /**
     * Midpoint of edge i (from corner i to corner i+1), refreshed only in drawContour, so
     * hit-testing uses the positions from the last draw.
     */
    private Vector2d[] centersLines = new Vector2d[4];//order is similar to angles
    private Vector2d centerArea = new Vector2d();
    /**
     * True above API 17; selects the clip-and-shade effect in drawContour instead of the
     * translucent fill.
     */
    private boolean newDevice = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1;//for platform

    /**
     * Shared result of get_center; callers receive this same instance, which the next call
     * overwrites.
     */
    private Vector2d center = new Vector2d();

    private Paint paintEdges, paintAngles, paintAnglesAlfa, paintAlphaWhite, paintDomainNotCut;
    private int radius, radiusAlfa;
    private float radiusChangeRegimeDraw;
    private Path quadrangle;


    /**
     * Reusable scratch vector: touchForNewSC holds a marker position in the image's local
     * coordinates while it is checked and clamped.
     */
    Vector2d newPos = new Vector2d(), touchForNewSC = new Vector2d();
    /**
     * canMessToast is true while the frame shows its normal colour, so the toast and red colour
     * are applied once per switch to a bad contour, not on every move; isBadLoop holds the latest
     * check result.
     */
    private boolean canMessToast = true, isBadLoop;
    /**
     * Normal frame colour, restored by badLoopVerify when the contour becomes valid again.
     */
    private int frame_color;

    public Vector2d get_center() {
        // Midpoint of the diagonal from corner 0 to corner 2; for corners (100,200) and (500,600)
        // this is (300,400).
        center.setV(angles[0].addReturnVector2d(angles[2]).divideScalarRetVec(2));
        return center;
    }

    public void setColor(int color) {
        frame_color = color;
        paintEdges.setColor(color);
        paintAngles.setColor(color);
        paintAnglesAlfa.setColor(color);
        paintAlphaWhite.setColor(color);
        paintDomainNotCut.setColor(color);

        // Paint.setColor also replaces the alpha with the colour's own, so each paint's fixed
        // transparency is applied again after it.
        paintEdges.setAlpha(255);
        paintAnglesAlfa.setAlpha(120);
        paintAlphaWhite.setAlpha(50);
        paintDomainNotCut.setAlpha(70);
    }

    /**
     * Only creates the paints and path; the markers become usable after initPars.
     */
    public CropMarkerController(int frame_color, STYLE _style, boolean _draw_center_nodes, boolean _draw_nodes_background) {
        style = _style;
        draw_center_nodes = _draw_center_nodes;
        draw_nodes_background = _draw_nodes_background;
        this.frame_color = frame_color;

        paintEdges = new Paint();
        paintEdges.setColor(frame_color);
        paintEdges.setStrokeWidth(4);
        paintEdges.setAlpha(255);
        paintEdges.setAntiAlias(true);

        paintAngles = new Paint();
        paintAngles.setColor(frame_color);
        paintAngles.setAntiAlias(true);

        paintAnglesAlfa = new Paint();
        paintAnglesAlfa.setColor(frame_color);
        paintAnglesAlfa.setAntiAlias(true);
        paintAnglesAlfa.setAlpha(120);

        paintAlphaWhite = new Paint();
        paintAlphaWhite.setColor(frame_color);
        paintAlphaWhite.setAlpha(50);

        paintDomainNotCut = new Paint();
        paintDomainNotCut.setColor(frame_color);
        paintDomainNotCut.setAlpha(70);

        quadrangle = new Path();
    }


    public void initPars(Bitmap _bmp, View _view, boolean use_default_offset) {
        bmp = _bmp;
        view = _view;

        //SC initializing
        _boundsChecker.initialize(_view.getWidth(), _view.getHeight(), _bmp.getWidth(), _bmp.getHeight());

        //markers initializing
        for (int i = 0; i < angles.length; i++)
            angles[i] = new Vector2d();
        // Places the new corners at the positions chosen by the bounds checker, which the optional
        // inset below starts from.
        _boundsChecker.markersToBound(angles);

        //if need to use default offset
        if (use_default_offset) {
            // Moves each corner inward by a sixteenth of the shorter view side: for a 1080x1920
            // view, offset = 67, so corner 0 moves by (+67,+67) and corner 2 by (-67,-67).
            int offset = Math.min(_view.getWidth(), _view.getHeight()) / 16;
            angles[0].add(offset, offset);
            angles[1].add(-offset, offset);
            angles[2].add(-offset, -offset);
            angles[3].add(offset, -offset);
        }

        //centers initializing
        for (int i = 0; i < centersLines.length; i++)
            centersLines[i] = new Vector2d();

        //touch and offset dim initializing
        for (int i = 0; i < touches.length; i++) {
            // clearValues leaves index alone, so a new slot starts with index 0.
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
        // Node sizes scale with the view width: a 1080-pixel view gives radius 18 and radiusAlfa
        // 27.
        radius = _view.getWidth() / 60;
        radiusAlfa = _view.getWidth() / 40;
        radiusChangeRegimeDraw = radiusAlfa * 1.3f;

        //calculating centerArea
        centerArea.setV(
                (angles[0].x + angles[1].x + angles[2].x + angles[3].x) / 4,
                (angles[0].y + angles[1].y + angles[2].y + angles[3].y) / 4);
    }


    public void draw(Canvas canvas) {
        // Nothing is drawn until initPars has supplied the bitmap.
        if (_boundsChecker != null && bmp != null) {
            // A null source rectangle draws the whole bitmap, scaled into the bounds checker's
            // image rectangle.
            canvas.drawBitmap(bmp, null, _boundsChecker.rectIV, null);
            drawContour(canvas);
        }
    }

    private void drawContour(Canvas canvas) {
        // The save/restore pair keeps the DIFFERENCE clip below from affecting later drawing on
        // this canvas.
        canvas.save();
        // Edge midpoints are recomputed on each draw here; touch hit-testing reads these values.
        angles[0].ratioPoint(angles[1], 0.5f, centersLines[0]);
        angles[1].ratioPoint(angles[2], 0.5f, centersLines[1]);
        angles[2].ratioPoint(angles[3], 0.5f, centersLines[2]);
        angles[3].ratioPoint(angles[0], 0.5f, centersLines[3]);

        //контур
        canvas.drawLine(angles[0].x, angles[0].y, angles[1].x, angles[1].y, paintEdges);
        canvas.drawLine(angles[1].x, angles[1].y, angles[2].x, angles[2].y, paintEdges);
        canvas.drawLine(angles[2].x, angles[2].y, angles[3].x, angles[3].y, paintEdges);
        canvas.drawLine(angles[3].x, angles[3].y, angles[0].x, angles[0].y, paintEdges);
        //if must draw nodes for draging with background (alpha drawer)
        if (draw_nodes_background)
            if (style == STYLE.RECTANGLE) {
                for (int i = 0; i < 4; i++) {
                    canvas.drawRect(angles[i].x - radiusAlfa, angles[i].y - radiusAlfa,
                            angles[i].x + radiusAlfa, angles[i].y + radiusAlfa, paintAnglesAlfa);
                    if (draw_center_nodes)
                        canvas.drawRect(centersLines[i].x - radiusAlfa, centersLines[i].y - radiusAlfa,
                                centersLines[i].x + radiusAlfa, centersLines[i].y + radiusAlfa, paintAnglesAlfa);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    canvas.drawCircle(angles[i].x, angles[i].y, radiusAlfa, paintAnglesAlfa);
                    if (draw_center_nodes)
                        canvas.drawCircle(centersLines[i].x, centersLines[i].y, radiusAlfa, paintAnglesAlfa);
                }
            }
        //nodes for draging (normal nodes)
        if (style == STYLE.RECTANGLE) {
            for (int i = 0; i < 4; i++) {
                canvas.drawRect(angles[i].x - radius, angles[i].y - radius,
                        angles[i].x + radius, angles[i].y + radius, paintAngles);
                if (draw_center_nodes)
                    canvas.drawRect(centersLines[i].x - radius, centersLines[i].y - radius,
                            centersLines[i].x + radius, centersLines[i].y + radius, paintAngles);
            }
        } else
            for (int i = 0; i < 4; i++) {
                canvas.drawCircle(angles[i].x, angles[i].y, radius, paintAngles);
                if (draw_center_nodes)
                    canvas.drawCircle(centersLines[i].x, centersLines[i].y, radius, paintAngles);
            }


        //ефект просветления
        quadrangle.reset();
        // Closed outline of the four corners, used either as a clip or as the shape to fill.
        quadrangle.moveTo(angles[0].x, angles[0].y);
        quadrangle.lineTo(angles[1].x, angles[1].y);
        quadrangle.lineTo(angles[2].x, angles[2].y);
        quadrangle.lineTo(angles[3].x, angles[3].y);
        quadrangle.close();

        // Newer platforms shade everything outside the frame; older ones instead tint the frame's
        // inside.
        if (newDevice) {
            // Clipping out the quadrilateral lets drawPaint shade only the area outside the frame.
            canvas.clipPath(quadrangle, Region.Op.DIFFERENCE);
            canvas.drawPaint(paintDomainNotCut);
        } else
            canvas.drawPath(quadrangle, paintAlphaWhite);
        canvas.restore();

    }


    /**
     * Returns false only for actions outside down, move, pointer down/up, up and cancel.
     */
    public boolean touchListener(MotionEvent event) {
        boolean handled = true;
        // Index of the pointer that changed; move events instead read each slot's stored index.
        int indexCurrentPointer = event.getActionIndex();
        switch (event.getActionMasked()) {
            //первое нажатие. индексы не важны
            case MotionEvent.ACTION_DOWN:
                // The first pointer of a gesture has index 0 and always goes into slot 0.
                touches[0].index = indexCurrentPointer;
                touches[0].isActive = true;
                touches[0].startTimeTouch = System.currentTimeMillis();
                searchNearCircleSecondRegim(event.getX(), event.getY(), touches[0]);
                break;

            case MotionEvent.ACTION_MOVE: {
                // Move events carry every pointer, so each active slot reads its own pointer's
                // coordinates by its stored index.
                for (int i = 0; i < touches.length; i++)
                    if (touches[i].isActive && touches[i].canTouchMove)
                        secondRegimeTouchMove(event.getX(touches[i].index), event.getY(touches[i].index), touches[i]);

                view.invalidate();
            }
            break;

            //дополнительное нажатие. индекс инициализируется
            case MotionEvent.ACTION_POINTER_DOWN:
                int touchSlot = -1;
                for (int i = 0; i < touches.length; i++)
                    if (!touches[i].isActive) {
                        // If the new pointer takes index 0, the pointer already down shifts to
                        // index 1; this assumes that pointer is in slot 1, and if slot 1 is the
                        // free one its index is overwritten just below.
                        if (indexCurrentPointer == 0)
                            touches[1].index = 1;
                        touches[i].index = indexCurrentPointer;
                        touches[i].isActive = true;
                        touches[i].startTimeTouch = System.currentTimeMillis();
                        touchSlot = i;
                        touches[i].oldTouchPos.setV(event.getX(indexCurrentPointer), event.getY(indexCurrentPointer));
                        break;
                    }
                // Stays -1 when both slots are busy, so a third pointer is ignored.
                if (touchSlot >= 0)
                    searchNearCircleSecondRegim(event.getX(indexCurrentPointer), event.getY(indexCurrentPointer), touches[touchSlot]);

                break;

            //отпускание нажатия. индекс и инфа о нажатии инициализируется пустыми значениями
            case MotionEvent.ACTION_POINTER_UP:
                // Finds the slot of the lifted pointer by its index and frees it.
                for (int i = 0; i < touches.length; i++)
                    if (touches[i].index == indexCurrentPointer) {
                        touches[i].clearValues();
                        // Lifting index 0 makes the remaining pointer index 0, so slot 1's index
                        // follows it.
                        if (indexCurrentPointer == 0)
                            touches[1].index = 0;
                        break;
                    }

                view.invalidate();
                break;
            //завершение всех нажатий. индекс инициализируется, инфа о нажатии обнуляется
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The last pointer is up or the gesture was cancelled, so both slots are freed.
                if (touches[0].isActive)
                    touches[0].clearValues();
                if (touches[1].isActive)
                    touches[1].clearValues();

                view.invalidate();
                break;
            //остальные нажатия
            default:
                handled = false;
        }
        return handled;
    }


    /**
     * Picks the nearest corner, then overrides it with an edge drag when the touch lies in a
     * midpoint's hit circle; midpoints are tested in order 0 to 3, the first hit wins, and this
     * happens even when the midpoint nodes are not drawn.
     */
    private void searchNearCircleSecondRegim(float xT, float yT, ForTouch currentTouch) {
        searchNearCircleFirstRegim(xT, yT, currentTouch);
        //определение радиусов
        float radiusTouch0 = angles[0].subtract(angles[1]).NormSqr() / 25;
        float radiusTouch1 = angles[1].subtract(angles[2]).NormSqr() / 25;
        float radiusTouch2 = angles[2].subtract(angles[3]).NormSqr() / 25;
        float radiusTouch3 = angles[3].subtract(angles[0]).NormSqr() / 25;
        // isAngleNearlyCenter false selects the edge drag of ID_nearCenter; true selects the
        // corner drag of ID_nearAngle.
        if (centersLines[0].subtract(xT, yT).NormSqr() < radiusTouch0) {
            currentTouch.isAngleNearlyCenter = false;
            currentTouch.ID_nearCenter = 0;
        } else if (centersLines[1].subtract(xT, yT).NormSqr() < radiusTouch1) {
            currentTouch.isAngleNearlyCenter = false;
            currentTouch.ID_nearCenter = 1;
        } else if (centersLines[2].subtract(xT, yT).NormSqr() < radiusTouch2) {
            currentTouch.isAngleNearlyCenter = false;
            currentTouch.ID_nearCenter = 2;
        } else if (centersLines[3].subtract(xT, yT).NormSqr() < radiusTouch3) {
            currentTouch.isAngleNearlyCenter = false;
            currentTouch.ID_nearCenter = 3;
        } else
            currentTouch.isAngleNearlyCenter = true;
    }

    /**
     * Chooses the corner with the smallest squared distance by pairwise comparison; on ties the
     * lower index wins, because only a strict greater-than moves the choice on.
     */
    private void searchNearCircleFirstRegim(
            float xT, float yT, ForTouch currentTouch
    ) {//идентификацыя угла настраиваемого

        float distToAngle0 = angles[0].subtract(xT, yT).NormSqr();
        float distToAngle1 = angles[1].subtract(xT, yT).NormSqr();
        float distToAngle2 = angles[2].subtract(xT, yT).NormSqr();
        float distToAngle3 = angles[3].subtract(xT, yT).NormSqr();
        // Recording the touch point here makes it the base from which the first move event
        // measures its delta.
        currentTouch.oldTouchPos.setV(xT, yT);

        if (distToAngle0 > distToAngle1) {
            if (distToAngle1 > distToAngle2) {
                if (distToAngle2 > distToAngle3)
                    currentTouch.ID_nearAngle = 3;
                else
                    currentTouch.ID_nearAngle = 2;
            } else {
                if (distToAngle1 > distToAngle3)
                    currentTouch.ID_nearAngle = 3;
                else
                    currentTouch.ID_nearAngle = 1;
            }
        } else {
            if (distToAngle0 > distToAngle2) {
                if (distToAngle2 > distToAngle3)
                    currentTouch.ID_nearAngle = 3;
                else
                    currentTouch.ID_nearAngle = 2;
            } else {
                if (distToAngle0 > distToAngle3)
                    currentTouch.ID_nearAngle = 3;
                else
                    currentTouch.ID_nearAngle = 0;
            }
        }
    }


    private void secondRegimeTouchMove(float xT, float yT, ForTouch currentTouch) {
        // The delta is the motion since this pointer's previous event, so each event moves markers
        // incrementally.
        currentTouch.deltaTranslation.setV(xT - currentTouch.oldTouchPos.x, yT - currentTouch.oldTouchPos.y);
        if (currentTouch.isAngleNearlyCenter) {//if user tuch near some angle (just move this angle)
            angles[currentTouch.ID_nearAngle].add(currentTouch.deltaTranslation);

            // The moved corner is converted into image-local coordinates, clamped to
            // 0..widthImageInView and 0..heightImageInView and converted back; with a displayed
            // width of 800, a local x of 830 becomes 800 and sets canSetZoomRegime_X.
            touchForNewSC.setV(_boundsChecker.angleLSC.pointToLocalSC(angles[currentTouch.ID_nearAngle]));
            if (touchForNewSC.x < 0) {
                currentTouch.canSetZoomRegime_X = true;
                touchForNewSC.x = 0;
            } else if (touchForNewSC.x > _boundsChecker.widthImageInView) {
                currentTouch.canSetZoomRegime_X = true;
                touchForNewSC.x = _boundsChecker.widthImageInView;
            } else
                currentTouch.canSetZoomRegime_X = false;

            if (touchForNewSC.y < 0) {
                currentTouch.canSetZoomRegime_Y = true;
                touchForNewSC.y = 0;
            } else if (touchForNewSC.y > _boundsChecker.heightImageInView) {
                currentTouch.canSetZoomRegime_Y = true;
                touchForNewSC.y = _boundsChecker.heightImageInView;
            } else
                currentTouch.canSetZoomRegime_Y = false;

            angles[currentTouch.ID_nearAngle].setV(_boundsChecker.angleLSC.pointToGlobalSC(touchForNewSC));

            //calc for other angles
            if (currentTouch.ID_nearAngle == 0) {
                angles[1].y = angles[0].y;
                angles[3].x = angles[0].x;
            } else if (currentTouch.ID_nearAngle == 1) {
                angles[0].y = angles[1].y;
                angles[2].x = angles[1].x;
            } else if (currentTouch.ID_nearAngle == 2) {
                angles[3].y = angles[2].y;
                angles[1].x = angles[2].x;
            } else {
                angles[2].y = angles[3].y;
                angles[0].x = angles[3].x;
            }
        } else
            secondRegimeMoveCentralMarker(currentTouch);
        // Storing the position after the move keeps the next delta relative to this event.
        currentTouch.oldTouchPos.setV(xT, yT);
        // Checked after every move, so the colour and toast follow the frame's current shape.
        badLoopVerify();
    }

    /**
     * Moves the two corners of edge ID_nearCenter across that edge: edges 0 and 2 move in y, edges
     * 1 and 3 in x.
     */
    private void secondRegimeMoveCentralMarker(ForTouch currentTouch) {
        // The test point is the edge's first corner (corner i for edge i) shifted by the delta, in
        // image-local coordinates.
        touchForNewSC.setV(_boundsChecker.angleLSC.pointToLocalSC(angles[currentTouch.ID_nearCenter].addReturnVector2d(currentTouch.deltaTranslation)));

        switch (currentTouch.ID_nearCenter) {
            case 0:
                // A step that would put the edge at or past its own image border is dropped whole
                // rather than clamped, so the edge can stop up to one delta short; crossing the
                // opposite edge is left to badLoopVerify.
                if (touchForNewSC.y > 0) {
                    currentTouch.canSetZoomRegime_Y = false;
                    angles[0].y += currentTouch.deltaTranslation.y;
                    angles[1].y += currentTouch.deltaTranslation.y;
                } else
                    currentTouch.canSetZoomRegime_Y = true;
                break;
            case 1:
                if (touchForNewSC.x < _boundsChecker.widthImageInView) {
                    currentTouch.canSetZoomRegime_X = false;
                    angles[1].x += currentTouch.deltaTranslation.x;
                    angles[2].x += currentTouch.deltaTranslation.x;
                } else
                    currentTouch.canSetZoomRegime_X = true;
                break;
            case 2:
                if (touchForNewSC.y < _boundsChecker.heightImageInView) {
                    currentTouch.canSetZoomRegime_Y = false;
                    angles[2].y += currentTouch.deltaTranslation.y;
                    angles[3].y += currentTouch.deltaTranslation.y;
                } else
                    currentTouch.canSetZoomRegime_Y = true;
                break;
            case 3:
                if (touchForNewSC.x > 0) {
                    currentTouch.canSetZoomRegime_X = false;
                    angles[3].x += currentTouch.deltaTranslation.x;
                    angles[0].x += currentTouch.deltaTranslation.x;
                } else
                    currentTouch.canSetZoomRegime_X = true;
                break;
        }
    }

    public boolean isBadLoop() {
        return isBadLoop;
    }

    /**
     * Colour and toast change only when the result switches between valid and bad.
     */
    private void badLoopVerify() {
        if (isExistZachlesty(angles)) {
            isBadLoop = true;
            if (canMessToast) {
                AlrenoToast.showNewToast(view.getContext(), "Bad contour", Toast.LENGTH_SHORT);
                setColorForPaint(Color.RED);
                canMessToast = false;
            }
        } else {
            isBadLoop = false;
            if (!canMessToast) {
                setColorForPaint(frame_color);
                canMessToast = true;
            }
        }
    }

    /**
     * Recolours only the edge and node paints; the two fill paints keep frame_color.
     */
    private void setColorForPaint(int color) {
        paintAngles.setColor(color);
        paintEdges.setAlpha(255);

        paintEdges.setColor(color);
        paintEdges.setAlpha(255);

        paintAnglesAlfa.setColor(color);
        paintAnglesAlfa.setAlpha(120);
    }


    /**
     * A frame passes only when all four cross products of each corner's outgoing and incoming edge
     * vectors are strictly negative; any zero (coincident or collinear corners) or positive value
     * marks it bad.
     */
    private static boolean isExistZachlesty(Vector2d[] iangles) {//точки лежат по часовой стрелке. видимый контор образуется соединением i[0->i1],i[1->i2],i[2->i3],i[3->i0]
        float vectMult1 = iangles[2].subtract(iangles[1]).cross(iangles[1].subtract(iangles[0]));
        float vectMult2 = iangles[3].subtract(iangles[2]).cross(iangles[2].subtract(iangles[1]));
        float vectMult3 = iangles[0].subtract(iangles[3]).cross(iangles[3].subtract(iangles[2]));
        float vectMult4 = iangles[1].subtract(iangles[0]).cross(iangles[0].subtract(iangles[3]));

        return (vectMult1 >= 0 || vectMult2 >= 0 || vectMult3 >= 0 || vectMult4 >= 0);
    }

    //Save markers position
    private static final String APP_PREF_POS = "markers pos";

    /**
     * Writes an x and a y float per corner under keys such as "markers pos0x"; midpoints are not
     * stored, since they are derived.
     */
    public void store_markers_pos() {
        for (int i = 0; i < 4; i++) {
            SettingsManager.write_float(APP_PREF_POS + String.valueOf(i) + "x", angles[i].x);
            SettingsManager.write_float(APP_PREF_POS + String.valueOf(i) + "y", angles[i].y);
        }
    }

    /**
     * Needs initPars first, since it writes into the existing corner vectors; a missing key yields
     * 0, and the edge midpoints catch up at the next draw.
     */
    public void load_markers_pos() {
        for (int i = 0; i < 4; i++) {
            angles[i].setV(SettingsManager.get_float(APP_PREF_POS + String.valueOf(i) + "x", 0), SettingsManager.get_float(APP_PREF_POS + String.valueOf(i) + "y", 0));
        }
    }


    //Cropping the bitmap to markers
    public Bitmap crop_bmp(Bitmap i_bmp) {
        // Only corners 0, 1 and 2 are read, which assumes an axis-aligned rectangle.
        Vector2d[] local_markers = get_markers_in_bmp_cs(i_bmp);
        int offs_x = (int) local_markers[0].x;//x of the frame
        int offs_y = (int) local_markers[0].y;//y of the frame
        // The int casts truncate fractional positions.
        int width = (int) (local_markers[1].x - local_markers[0].x);//width of the frame
        int height = (int) (local_markers[2].y - local_markers[1].y);//height of the frame

        // The input itself is returned when the frame size equals the bitmap size; otherwise a new
        // bitmap is cut.
        if (width != i_bmp.getWidth() || height != i_bmp.getHeight())
            return Bitmap.createBitmap(i_bmp, offs_x, offs_y, width, height);
        else
            return i_bmp;
    }

    /**
     * Subtracts the image's origin in the view, then scales each axis by bitmap size over
     * displayed size: for a 2160-pixel bitmap shown 540 pixels wide, scale_x is 4, so a corner 50
     * pixels right of the origin maps to x = 200.
     */
    private Vector2d[] get_markers_in_bmp_cs(Bitmap i_bmp) {
        Vector2d[] bmp_markers = new Vector2d[4];
        float scale_x = (float) i_bmp.getWidth() / _boundsChecker.widthImageInView;
        float scale_y = (float) i_bmp.getHeight() / _boundsChecker.heightImageInView;

        for (int i = 0; i < 4; i++) {
            bmp_markers[i] = new Vector2d(angles[i].subtract(_boundsChecker.angleLSC.origin));
            bmp_markers[i].multiplyScalar(scale_x, scale_y);
        }

        return bmp_markers;
    }
}
