/*
 * Keeps a 2D local coordinate frame, made of an origin and x and y axis vectors given in global
 * coordinates, and converts vectors and points between that frame and global coordinates. Going
 * from global to local projects onto each axis by a dot product. Going from local to global adds
 * up the axes, each weighted by its component. Points differ from vectors by the origin offset,
 * and the local-side offset is a cached projection that findoriginToLSC must refresh after the
 * origin or axes change. Each conversion has a form that returns a new object and a form that
 * writes into an out parameter.
 */
package com.alreno.fisheyelens.Utils.FromScanner;

public class LSC
{
    public Vector2d origin=new Vector2d();
    public Vector2d xAxis=new Vector2d();
    public Vector2d yAxis=new Vector2d();
    /**
     * The origin projected onto the axes. It is zero until findoriginToLSC runs, and writing
     * origin, xAxis or yAxis directly does not update it.
     */
    private Vector2d originToLocalSC=new Vector2d();

    public LSC(){
    }
    public void setCopyLocalSC(LSC inputLSC){
        origin.setV(inputLSC.origin);
        xAxis.setV(inputLSC.xAxis);
        yAxis.setV(inputLSC.yAxis);
        originToLocalSC.setV(inputLSC.originToLocalSC);
    }
    public void findoriginToLSC(){
        originToLocalSC.setV(vectorToLocalSC(origin));
    }
    public void normalize(){
        xAxis.normalize();
        yAxis.normalize();
    }
    /**
     * Components are dot products with each axis, so they are true local coordinates only when the
     * axes are unit length and perpendicular. normalize fixes the lengths but does not make the
     * axes perpendicular.
     */
    public Vector2d vectorToLocalSC(Vector2d iv){
        return new Vector2d(xAxis.scalarMultiplie(iv), yAxis.scalarMultiplie(iv));
    }
    /**
     * With origin (10,5) and axes (1,0) and (0,1), after findoriginToLSC the point (12,8) gives
     * (12,8)-(10,5)=(2,3), and pointToGlobalSC maps (2,3) back to (12,8).
     */
    public Vector2d pointToLocalSC(Vector2d iv){
        return vectorToLocalSC(iv).subtract(originToLocalSC);
    }
    public Vector2d vectorToGlobalSC(Vector2d iv){
        return new Vector2d(xAxis.x*iv.x+yAxis.x*iv.y,xAxis.y*iv.x+yAxis.y*iv.y);
    }
    public Vector2d pointToGlobalSC(Vector2d iv){
        return vectorToGlobalSC(iv).addReturnVector2d(origin);
    }


    public Vector2d vectorToLocalSC(float ix,float iy){
        return new Vector2d(xAxis.scalarMultiplie(ix,iy), yAxis.scalarMultiplie(ix,iy));
    }
    public Vector2d pointToLocalSC(float ix,float iy){
        return vectorToLocalSC(ix,iy).subtract(originToLocalSC);
    }
    public Vector2d vectorToGlobalSC(float ix,float iy){
        return new Vector2d(xAxis.x*ix+yAxis.x*iy,xAxis.y*ix+yAxis.y*iy);
    }
    public Vector2d pointToGlobalSC(float ix,float iy){
        return vectorToGlobalSC(ix,iy).addReturnVector2d(origin);
    }

    public void vectorToLocalSC(Vector2d iv,Vector2d out){
        out.setV(xAxis.scalarMultiplie(iv), yAxis.scalarMultiplie(iv));
    }

    public void pointToLocalSC(Vector2d iv,Vector2d out){
        out.setV(vectorToLocalSC(iv).subtract(originToLocalSC));
    }
    public void vectorToGlobalSC(Vector2d iv, Vector2d out){
        out.setV(xAxis.x*iv.x+yAxis.x*iv.y,xAxis.y*iv.x+yAxis.y*iv.y);
    }
    public void pointToGlobalSC(Vector2d iv,Vector2d out){
        out.setV(vectorToGlobalSC(iv).addReturnVector2d(origin));
    }

    //vectors and points
    public void pointConversionFromGlobalToLocal(Vector2d iv,Vector2d out,float xScale,float yScale){
        // Scaling here comes after the conversion, while the reverse method below scales its input
        // before converting; out is overwritten.
        pointToLocalSC(iv,out);
        out.multiplyScalar(xScale,yScale);
    }
    public void pointConversionFromLocalToGlobal(Vector2d iv,Vector2d out,float xScale,float yScale){
        pointToGlobalSC(iv.multiplyScalarRet(xScale,yScale),out);
    }

    //!!!!!for contours with conservation both center pos and shape
    public static void scaleContourToNewView(float scaleX, float scaleY, Vector2d oldLSC_Origin, Vector2d newLSC_Origin, Vector2d[] angles){      
        // Changes each point in place to (p - oldOrigin) * scale + newOrigin, so (12,8) with old
        // origin (10,5), scale (2,2) and new origin (0,0) becomes (4,6).
        for (Vector2d currAngle : angles) {
            currAngle.subtractVoid(oldLSC_Origin);
            currAngle.multiplyScalar(scaleX, scaleY);
            currAngle.add(newLSC_Origin);
        }
    }
}
