/*
 * Subclasses must supply both methods; this class does not decide when either is called.
 */
package app.animation;

/**
 * Told when an overlay's controls have finished fading in or out.
 */
public abstract class FadeCallback {

    public abstract void onFadeIn();

    public abstract void onFadeOut();
}
