/*
 * Holds a native shape handle, created by ShapeJni.nCreateShape when the object is constructed and
 * kept in mNativeShape; the path-building methods take their points, angles and rectangle sizes as
 * floats.
 */
package com.quaveren.sxedit.internal;

public class Shape {
    void bezierTo(float cP1X, float cP1Y, float cP2X, float cP2Y, float toX, float toY){

    }
    void quadTo(float cPX, float cPY, float toX, float toY){

    }
    void arcTo(float rectLength, float startAngle,  float sweepAngle , float forceMoveTo, float anticlockwise){

    }
    void rect(float x, float y, float w, float h){

    }

    void moveTo(float x, float y){

    }
    void lineTo(float x, float y){

    }
    void closePath(){

    }

    void commitShape(){

    }

    void clear(){

    }

    private long mNativeShape;

    public Shape(){
        mNativeShape = ShapeJni.nCreateShape();

    }
}
