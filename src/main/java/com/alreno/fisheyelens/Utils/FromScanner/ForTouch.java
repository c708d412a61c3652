/*
 * Per-pointer drag state for CropMarkerController: the pointer index it follows, the corner or
 * edge it grabbed, its last position and per-event delta, and flags set when a drag meets the
 * image border.
 */
package com.alreno.fisheyelens.Utils.FromScanner;

public class ForTouch {
    public Vector2d oldTouchPos = new Vector2d(), deltaTranslation = new Vector2d(), dr = new Vector2d(), forScale = new Vector2d();
    public int ID_nearAngle, ID_nearCenter, index;
    public boolean isActive, isFindLine, canTouchMove = true, isAngleNearlyCenter;
    public long timeTouch = 0, startTimeTouch = 0;
    public boolean canChangeID = true;
    public boolean canSetZoomRegime_X = false, canSetZoomRegime_Y = false;//for second touch regime

    public boolean isScaleTextArea = false, isMoveTextArea = false, isMoveMarker = false;

    /**
     * Resets a slot after its pointer lifts; index and forScale keep their values.
     */
    public void clearValues() {
        oldTouchPos.setV(0, 0);
        deltaTranslation.setV(0, 0);
        dr.setV(0, 0);
        ID_nearAngle = 0;
        ID_nearCenter = 0;
        timeTouch = 0;
        startTimeTouch = 0;
        isActive = false;
        isFindLine = false;
        canTouchMove = true;
        canChangeID = true;
        canSetZoomRegime_X = false;
        canSetZoomRegime_Y = false;
        isScaleTextArea = false;
        isMoveTextArea = false;
        isMoveMarker = false;
    }
}
