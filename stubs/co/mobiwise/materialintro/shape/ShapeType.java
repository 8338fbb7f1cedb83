// Stand-in for MaterialIntroView (co.mobiwise, not served): the shape of the focus.
package co.mobiwise.materialintro.shape;

public enum ShapeType {
    RECTANGLE
}
