// Stand-in for MaterialIntroView (co.mobiwise, not served): how much of the target the focus takes.
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM
}
