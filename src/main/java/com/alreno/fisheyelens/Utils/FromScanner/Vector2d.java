/*
 * Mutable float 2D vector, used both as a point and as a direction, with arithmetic, distance,
 * rotation and comparison helpers. Methods that return a Vector2d build a new object and leave
 * this one unchanged, while void methods change this vector or write into an out argument. The
 * methods that divide by the length do not check for zero, so a zero vector gives NaN components.
 * The quadrant comparisons allow a slack of one unit, and isEqually allows a slack of ten on each
 * axis.
 */
package com.alreno.fisheyelens.Utils.FromScanner;

public class Vector2d {
    public float x,y;
    public Vector2d(){}
    public Vector2d(float ix,float iy){
        x=ix;y=iy;
    }
    public Vector2d(Vector2d v){
        x=v.x;y=v.y;
    }
    public void add(Vector2d v){
        x+=v.x;
        y+=v.y;
    }
    public void add(float dx,float dy){
        x+=dx;
        y+=dy;
    }
    /**
     * True when both coordinates differ by strictly less than 10, so (0,0) matches (9.9,-9.9) but
     * does not match (10,0).
     */
    public boolean isEqually(Vector2d iv){
        if(
            Math.abs(x-iv.x)<10&&
            Math.abs(y-iv.y)<10
        )return true;
        else return false;
    }
    /**
     * Linear interpolation from this toward target: ratio 0 gives this, 1 gives target and 0.5
     * gives the midpoint, while values outside 0..1 extrapolate along the line. For example, (0,0)
     * toward (10,4) at 0.25 gives (2.5,1).
     */
    public void ratioPoint(Vector2d target,float ratio,Vector2d out){
        out.setV(
                x+(target.x-x)*ratio,
                y+(target.y-y)*ratio);
    }
    public Vector2d ratioPoint(Vector2d target,float ratio){
        return new Vector2d(
            x+(target.x-x)*ratio,
            y+(target.y-y)*ratio);
    }
    public float distance(Vector2d v){
        return (float)Math.sqrt(pow2(x-v.x)+
                                pow2(y-v.y));
    }
    public float distance(float ix,float iy){
        return (float)Math.sqrt(pow2(x-ix)+
                                pow2(y-iy));
    }
    //slightly ...faaaaaster!
    public float sqrDistance(Vector2d v){
        // Skips the square root, so results must be compared against a squared threshold; the
        // ordering of distances stays the same.
        return pow2(x-v.x)+pow2(y-v.y);
    }
    public float sqrDistance(float ix,float iy){
        return pow2(x-ix)+pow2(y-iy);
    }

    private float pow2(float iv){
        return iv*iv;
    }
    /**
     * Rotates clockwise by the angle whose cosine and sine are passed in, so (1,0) with cos 0 and
     * sin 1 becomes (0,-1). Both new components are computed from the old values before setV
     * assigns them, so no temporary is needed.
     */
    public static void rotate(float cos,float sin,Vector2d v){
        v.setV(
                +v.x*cos+v.y*sin,
                -v.x*sin+v.y*cos
        );
    }
    public void rotate(float cos,float sin){
        // The old x is kept because x is overwritten before the new y is computed, and the new y
        // needs the old x.
        float buf_x;
        buf_x=x;
        x=x*cos+y*sin;
        y=-buf_x*sin+y*cos;
    }

    public static Vector2d get_center(Vector2d v1,Vector2d v2){
        return new Vector2d((v1.x+v2.x)*0.5f,(v1.y+v2.y)*0.5f);
    }
    public Vector2d addReturnVector2d(float dx,float dy){
        return new Vector2d(x+dx,y+dy);
    }

    public Vector2d addReturnVector2d(Vector2d v){
        return new Vector2d(x+v.x,y+v.y);
    }

    public Vector2d subtract(Vector2d v){
        return new Vector2d(x-v.x,y-v.y);
    }
    public Vector2d subtract(float ix,float iy){
        return new Vector2d(x-ix,y-iy);
    }

    /**
     * Allows a tolerance of 1, so this is true when this vector is at most one unit below v on
     * each axis; for example, (4.5,7) against (5,7) is true.
     */
    public boolean MoreX_MoreY(Vector2d v){
        if(x>=v.x-1&&
                y>=v.y-1)
            return true;
        else return false;
    }
    /**
     * True only when the single-vector test holds against all three; && stops at the first
     * failure.
     */
    public boolean MoreX_MoreY(Vector2d v1,Vector2d v2,Vector2d v3){
        if(
                MoreX_MoreY(v1)&&
                MoreX_MoreY(v2)&&
                MoreX_MoreY(v3)){
            return true;
        }else return false;
    }
    public boolean MoreY_LessX(Vector2d v){
        if(x<=v.x+1&&
                y>=v.y-1)
            return true;
        else return false;
    }
    /**
     * Divides by y, so a y of zero gives infinity for a nonzero x and NaN for the zero vector.
     */
    public float getTan(){
        return Math.abs(x/y);
    }

    /**
     * Perpendicular of the same length, turned 90 degrees counterclockwise, so (1,0) gives (0,1).
     */
    public Vector2d getNormVector(){
        return new Vector2d(-y,x);
    }
    public boolean MoreY_LessX(Vector2d v1,Vector2d v2,Vector2d v3){
        if(
                MoreY_LessX(v1)&&
                MoreY_LessX(v2)&&
                MoreY_LessX(v3))
            return true;
        else return false;
    }
    public boolean MoreX_LessY(Vector2d v){
        if(x>=v.x-1&&
                y<=v.y+1)
            return true;
        else return false;
    }
    public boolean MoreX_LessY(Vector2d v1,Vector2d v2,Vector2d v3){
        if(
                MoreX_LessY(v1)&&
                MoreX_LessY(v2)&&
                MoreX_LessY(v3))
            return true;
        else return false;
    }
    public boolean LessX_LessY(Vector2d v){
        if(x<=v.x+1&&
                y<=v.y+1)
            return true;
        else return false;
    }
    public boolean LessX_LessY(Vector2d v1,Vector2d v2,Vector2d v3){
        if(
                LessX_LessY(v1)&&
                        LessX_LessY(v2)&&
                        LessX_LessY(v3))
            return true;
        else return false;
    }
    public void subtractVoid(Vector2d v){
        x-=v.x;
        y-=v.y;
    }
    public void multiplyScalar(float scalar){
        x*=scalar;
        y*=scalar;
    }
    public void multiplyScalar(float scaleX,float scaleY){
        x*=scaleX;
        y*=scaleY;
    }
    public Vector2d multiplyScalarRet(float scaleX,float scaleY){
        return new Vector2d(x*scaleX,y*scaleY);
    }
    public Vector2d multiplyScalarRet(float scalar){
        return new Vector2d(x*scalar,y*scalar);
    }
    public Vector2d multiplyRet(float scalar){
        return new Vector2d(x*scalar,y*scalar);
    }
    public void divideScalar(float scalar){
        x/=scalar;
        y/=scalar;
    }
    public Vector2d divideScalarRetVec(float scalar){
        return new Vector2d(x/scalar,y/scalar);
    }
    public void normalize(){
        float length=(float)Math.sqrt(x*x+y*y);
        x/=length;
        y/=length;
    }
    /**
     * Rescales to the given length by dividing by length/module. For (3,4) with module 10,
     * length/module is 5/10 = 0.5, which gives (6,8).
     */
    public void setModule(float module){
        float length=(float)Math.sqrt(x*x+y*y);
        x/=length/module;
        y/=length/module;
    }
    public float cross(Vector2d iv){
        // z component of the 3D cross product, the same value as vectorMultiply.
        return x*iv.y-iv.x*y;
    }
    public Vector2d normalizeVector(){
        float length=(float)Math.sqrt(x*x+y*y);
        return new Vector2d(x/length,y/length);
    }
    public float scalarMultiplie(Vector2d v){
        return x*v.x+y*v.y;
    }
    public float scalarMultiplie(float ix,float iy){
        return x*ix+y*iy;
    }
    /**
     * Same value as sqrDistance: the squared distance from this point to the given point.
     */
    public float lengthSQR(float ix,float iy){
        return (x-ix)*(x-ix)+
                (y-iy)*(y-iy);
    }
    public float lengthSQR(Vector2d iv){
        return (x-iv.x)*(x-iv.x)+
                (y-iv.y)*(y-iv.y);
    }
    /**
     * The float components widen to double, so this sum is computed in double precision, unlike
     * the float overloads.
     */
    public double scalarMultiplie(double ix,double iy){
        return x*ix+y*iy;
    }
    public float vectorMultiply(Vector2d v){
        // Positive when v lies counterclockwise from this, so (1,0) with (0,1) gives 1 and the
        // reverse order gives -1.
        return x*v.y-y*v.x;
    }
    public float NormSqr(){
        return x*x+y*y;
    }
    public float Norm(){
        return (float)Math.sqrt(x*x+y*y);
    }
    public float NormModule(){
        // Manhattan length, so (3,-4) gives 7.
        return Math.abs(x)+Math.abs(y);
    }
    public float normalizeAndRetLength(){
        // Returns the length from before normalizing: (3,4) returns 5 and the vector becomes
        // (0.6,0.8).
        float length=(float)Math.sqrt(x*x+y*y);
        x/=length;y/=length;
        return length;
    }
    public void setV(float ix,float iy){
        x=ix;y=iy;
    }
    public void setV(Vector2d v){
        x=v.x;
        y=v.y;
    }
    public Vector2d NormV(){
        float length=(float)Math.sqrt(x*x+y*y);
        return new Vector2d(x/length,y/length);
    }

}
