/*
 * A mutable 2D point or vector with public px and py. mul(PointBean) is the dot product and cross
 * the z part of the 2D cross product; add, sub and mul(float) return new points and leave both
 * operands unchanged.
 */
package me.velvofen.jigsaw.bean;

public class PointBean {

    public PointBean() {
    }

    public PointBean(float px, float py) {
        this.px = px;
        this.py = py;
    }

    public PointBean(PointBean another) {
        this.px = another.px;
        this.py = another.py;
    }

    public float px;

    public float py;

    public float getPx() {
        return px;
    }

    public void setPx(float px) {
        this.px = px;
    }

    public float getPy() {
        return py;
    }

    public void setPy(float py) {
        this.py = py;
    }

    public float mul(PointBean pointBean) {
        return px * pointBean.px + py * pointBean.py;
    }

    /**
     * Example: (1,0) cross (0,1) is 1*1 - 0*0 = 1, and swapping the operands gives -1, so the sign
     * shows the turn direction.
     */
    public float cross(PointBean vPoint) {
        return px * vPoint.py - py * vPoint.px;
    }

    public PointBean add(PointBean vPoint) {
        return new PointBean(px + vPoint.px, py + vPoint.py);
    }

    public PointBean sub(PointBean vPoint) {
        return new PointBean(px - vPoint.px, py - vPoint.py);
    }

    public PointBean mul(float s) {
        return new PointBean(px * s, py * s);
    }

}
