/*
 * Waits for the animation view's end callback and then pops this destination off the navigation
 * back stack.
 */
package com.sellanor.android.boost

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.sellanor.android.databinding.FragmentBoostBinding

/** Plays the boost animation once, then returns to Home. */
class BoostFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentBoostBinding.inflate(inflater, container, false)
        binding.animationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The animation can end after the fragment has left its activity, when
                // findNavController would throw, so the pop happens only while added.
                if (isAdded) findNavController().popBackStack()
            }
        })
        return binding.root
    }
}
