// Stand-in for MaterialIntroView (co.mobiwise, not served): where on the target the focus sits.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER
}
