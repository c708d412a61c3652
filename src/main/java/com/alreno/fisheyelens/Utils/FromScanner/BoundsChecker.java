/*
 * Fits an image into a view by aspect ratio, centring it with empty bands on the two sides that it
 * does not fill, and records where it landed as angleLSC, whose origin is the image's top-left
 * corner in view coordinates. initialize must run first, since every other method reads the sizes
 * and origin it sets. After that, the methods clamp a dragged marker to the drawn image, push a
 * zoom rectangle back inside the image's pixel bounds, and reset four markers to the drawn image's
 * corners.
 */
package com.alreno.fisheyelens.Utils.FromScanner;

import android.graphics.RectF;

public class BoundsChecker
    {
        public float scale_image_to_view_x;
        public float scale_image_to_view_y;

        public RectF rectIV = new RectF();
        public RectF borderRect = new RectF();

        private static final int widthBorder=4;

        int widthView, heightView;
        int widthImage, heightImage;

        public float arImage, arView;

        public int widthImageInView, heightImageInView;

        public LSC angleLSC = new LSC();

        boolean isOccupeAllWidth;

        Vector2d touchForNewSC = new Vector2d();

        public BoundsChecker() {
        }

        public void initialize(int iViewWidth, int iViewHeight, int imageWidth, int imageHeight) {
            widthView = iViewWidth;
            heightView = iViewHeight;
            widthImage = imageWidth;
            heightImage = imageHeight;

            // The float cast happens before the division, so the ratio keeps its fraction.
            arImage = (float) widthImage/heightImage;
            arView = (float) widthView/heightView;

            // When the image is relatively wider, it fills the view's width; otherwise it fills
            // the height. Example: a 400x300 image (1.33) in a 1000x500 view (2.0) fills the
            // height, giving widthImageInView = 666 and origin x = (1000-666)/2 = 167.
            isOccupeAllWidth = ( arImage>=arView ) ;

            if(isOccupeAllWidth) {

                heightImageInView = (int) (widthView*(1/arImage));

                angleLSC.origin.setV(0,(heightView-heightImageInView)/2.0f);
                angleLSC.xAxis.setV(1,0);
                angleLSC.yAxis.setV(0,1);
                angleLSC.findoriginToLSC();

                widthImageInView = widthView;
            }
            else {
                widthImageInView = (int) (heightView*(arImage));

                angleLSC.origin.setV((widthView-widthImageInView)/2.0f,0);
                angleLSC.xAxis.setV(1,0);
                angleLSC.yAxis.setV(0,1);
                angleLSC.findoriginToLSC();

                heightImageInView = heightView;
            }

            // Scale from image pixels to view pixels; in the example above both axes get about
            // 666/400 = 1.67.
            scale_image_to_view_x = (float)widthImageInView / widthImage;
            scale_image_to_view_y = (float)heightImageInView / heightImage;

            // The right and bottom edges lie one pixel past the drawn image.
            rectIV.set(angleLSC.origin.x, angleLSC.origin.y, angleLSC.origin.x+widthImageInView + 1, angleLSC.origin.y+heightImageInView + 1);

            borderRect.set(rectIV);
        }

        /**
         * Moves the marker into angleLSC's local system and clamps each axis to
         * 0..widthImageInView or 0..heightImageInView. The matching canSetZoomRegime flag is true
         * only when that axis had to be clamped. The clamped point is written back into the same
         * angle object.
         */
        public void checkPos_Angle_Marker(Vector2d angle, ForTouch currentTouch)
        {

            angleLSC.pointToLocalSC(angle, touchForNewSC);
            if( touchForNewSC.x<0 )
            {
                currentTouch.canSetZoomRegime_X =true;
                touchForNewSC.x=0;
            }
            else if( touchForNewSC.x>widthImageInView )
            {
                currentTouch.canSetZoomRegime_X =true;
                touchForNewSC.x=widthImageInView;
            }
            else currentTouch.canSetZoomRegime_X =false;

            if( touchForNewSC.y<0 )
            {
                currentTouch.canSetZoomRegime_Y =true;
                touchForNewSC.y=0;
            }
            else if( touchForNewSC.y>heightImageInView )
            {
                currentTouch.canSetZoomRegime_Y =true;
                touchForNewSC.y=heightImageInView;
            }
            else currentTouch.canSetZoomRegime_Y =false;

            angleLSC.pointToGlobalSC(touchForNewSC, angle);

        }

        /**
         * Keeps the rectangle's size while sliding it back inside 0..widthImage and
         * 0..heightImage, and zeroes the matching dr component. Example: left=-10, right=90
         * becomes left=0, right=100, dr.x=0.
         */
        public void checkZoomRect(RectF zoomRect, Vector2d dr) {

            if(zoomRect.left<0) {
                zoomRect.right-=zoomRect.left;
                zoomRect.left=0;
                dr.x = 0;
            }
            if(zoomRect.top<0) {
                zoomRect.bottom-=zoomRect.top;
                zoomRect.top=0;
                dr.y = 0;
            }
            if(zoomRect.bottom>heightImage) {
                zoomRect.top+=heightImage-zoomRect.bottom;
                zoomRect.bottom = heightImage;
                dr.y = 0;
            }
            if(zoomRect.right>widthImage) {
                zoomRect.left+=widthImage-zoomRect.right;
                zoomRect.right = widthImage;
                dr.x = 0;
            }
        }


        /**
         * Needs at least four entries, which are filled clockwise on screen from the top-left:
         * top-left, top-right, bottom-right, bottom-left.
         */
        public void markersToBound(Vector2d []angles) {
            angles[0].setV(angleLSC.origin);
            angles[1].setV(angleLSC.origin.x+widthImageInView, angleLSC.origin.y);
            angles[2].setV(angleLSC.origin.x+widthImageInView, angleLSC.origin.y+heightImageInView);
            angles[3].setV(angleLSC.origin.x, angleLSC.origin.y+heightImageInView);
        }
   }
