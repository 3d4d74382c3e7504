/*
 * Shows a Lottie animation as the whole content of a platform dialog fragment. withAnimation must
 * run before the view is created, because onCreateView reads the asset name and loop flag only
 * from the arguments it stores.
 */
package unnamed

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView

/**
 * A platform dialog fragment that plays one Lottie animation of the assets (loader.json while a
 * request runs). The asset name and loop flag go into the arguments, so a recreated fragment
 * shows the same animation.
 */
class LoadingDialogFragment : DialogFragment() {

    /**
     * Returns the same instance so the call can be chained after the constructor, and replaces any
     * arguments the fragment already had.
     */
    fun withAnimation(assetName: String, loop: Boolean): LoadingDialogFragment {
        arguments = Bundle().apply {
            putString("asset", assetName)
            putBoolean("loop", loop)
        }
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val animation = LottieAnimationView(activity)
        animation.setAnimation(arguments.getString("asset"))
        animation.loop(arguments.getBoolean("loop"))
        animation.playAnimation()
        return animation
    }
}
