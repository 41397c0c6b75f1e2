/*
 * Test screen that inflates a layout, passes its back icon to BaseFragment's back helper, and
 * plays a Lottie animation each time the title is tapped.
 */
package com.valtavo.smartagent.view.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.valtavo.helpers.base.BaseFragment
import com.valtavo.smartagent.R

class TestFragment : BaseFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.test_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView has returned the inflated layout, so requireView() finds
        // these views.
        val ivBack = requireView().findViewById<ImageView>(R.id.ivBack)
        back(ivBack)

        requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener {

            // The animation view is looked up again on every tap instead of being kept in a field.
            requireView().findViewById<LottieAnimationView>(R.id.animationTest).playAnimation()
        }
    }

}
