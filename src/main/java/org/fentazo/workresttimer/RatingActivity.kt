/*
 * Hosts the rating screen: onCreate inflates the binding, makes the toolbar the action bar with
 * its navigation icon wired to back handling, then passes a new RatingFragment to showFragment.
 * showFragment first logs a screen-view analytics event naming the fragment's class and then puts
 * the fragment in the container, so the analytics client must be set in onCreate before
 * showFragment runs.
 */
package org.fentazo.workresttimer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import ui.binding.ActivityRatingBinding
import org.fentazo.workresttimer.fragments.RatingFragment

/**
 * Activity to show rating screen
 */
class RatingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRatingBinding
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRatingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        val ratingFragment = RatingFragment()
        showFragment(ratingFragment)
    }

    private fun showFragment(fragment: Fragment) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, fragment.javaClass.name)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "rating")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        // replace removes any fragment already in the container, so a later call swaps fragments
        // rather than stacking them.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.activity_rating_container, fragment
        )
        transaction.commit()
    }
}
