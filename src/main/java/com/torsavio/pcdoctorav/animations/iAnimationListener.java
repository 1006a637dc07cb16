/*
 * Start and end callbacks for an animation; animateProperty calls onAnimationEnded.
 */
package com.torsavio.pcdoctorav.animations;

public interface iAnimationListener {
    void onAnimationStarted();
    void onAnimationEnded();
}
