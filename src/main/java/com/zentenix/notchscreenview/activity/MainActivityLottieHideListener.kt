/*
 * Animator listener that makes the given Lottie view invisible when the animation it listens to
 * ends or is cancelled, and ignores start and repeat. INVISIBLE keeps the view's layout space,
 * unlike GONE.
 */
package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.view.View

import com.airbnb.lottie.LottieAnimationView

class MainActivityLottieHideListener(
    private val view: LottieAnimationView,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.INVISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {
        view.visibility = View.INVISIBLE
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
