package com.torsavio.pcdoctorav.animations;

public interface iAnimationListener {
    void onAnimatinStarted();
    void onAnimationEnded();
}
