// Stand-in for MaterialIntroView (co.mobiwise, not served): told when the user taps an intro away.
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
