/*
 * Shows the signed-in user's own rating entry in a bottom container above an embedded rating list.
 * On view creation it embeds a RatingListFragment as a child and takes the activity-scoped
 * UserRatingViewModel. It observes the user rating only if a Google account is signed in;
 * otherwise it shows the login-required container. A successful load fills name, place, rating and
 * avatar, and makes the bottom container scroll the list to the user's place.
 */
package org.fentazo.workresttimer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import ui.binding.FragmentRatingBinding
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.data.sync.api.pojo.UserRatingDto
import org.fentazo.workresttimer.data.sync.api.pojo.model.UserRatingViewModel
import resource.ResourceStatus
import app.ui.loadCircularImage

class RatingFragment : Fragment() {

    private var _binding: FragmentRatingBinding? = null

    /**
     * Throws if used outside the view lifecycle, while _binding is null.
     */
    private val binding get() = _binding!!

    private lateinit var userRatingViewModel: UserRatingViewModel

    private fun renderUserRating(userRatingDto: UserRatingDto) {
        // A null or empty display name counts as no rating: only the name label changes, and no
        // scroll click listener is set.
        if (userRatingDto.displayName.isNullOrEmpty()) {
            binding.userRatingAccountName.text = getString(R.string.rating_load_user_ratind_empty)
        } else {
            binding.userRatingAccountName.text = userRatingDto.displayName
            binding.userRatingPlace.text = userRatingDto.place.toString()
            binding.userRatingAccountRating.text = userRatingDto.rating.toString()
            binding.userRatingAccountAvatar.loadCircularImage(userRatingDto.imageUrl)
            // The place value is used directly as the adapter position to scroll to.
            setGoToUserRatingListener(userRatingDto.place.toInt())
        }
    }

    private fun setGoToUserRatingListener(userPlace: Int) {
        binding.userRatingBottomContainer.setOnClickListener {
            // The list belongs to the child fragment, so it is looked up at click time. A missing
            // or empty list makes the click do nothing.
            binding.ratingListContainer
                .findViewById<RecyclerView>(R.id.rating_recycler)
                ?.let { recyclerView ->
                    if (recyclerView.childCount > 0) {
                        recyclerView.scrollToPosition(userPlace)
                    }
                }
        }
    }

    private fun setUpLoginRequired() {
        binding.userRatingProgressBar.visibility = View.GONE
        binding.userRatingBottomContainer.visibility = View.GONE
        binding.userRatingDataContainer.visibility = View.VISIBLE
    }

    private fun setUpViewModel() {
        // Activity scope lets the instance outlive this fragment's view and be shared with other
        // fragments of the same activity.
        userRatingViewModel = ViewModelProvider(requireActivity()).get(UserRatingViewModel::class.java)
    }

    private fun setupUserRatingObserver() {
        // Hides the login-required container, which is only shown for signed-out users.
        binding.userRatingDataContainer.visibility = View.GONE
        // Observing with viewLifecycleOwner stops updates at onDestroyView, so the callbacks never
        // touch a null binding.
        userRatingViewModel.userRating.observe(viewLifecycleOwner) {
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    binding.userRatingProgressBar.visibility = View.GONE
                    it.data?.let { userRating -> renderUserRating(userRating) }
                }
                ResourceStatus.LOADING -> {
                    binding.userRatingProgressBar.visibility = View.VISIBLE
                }
                ResourceStatus.ERROR -> {
                    binding.userRatingProgressBar.visibility = View.GONE
                    // On error, place, rating and avatar keep whatever they showed before.
                    binding.userRatingAccountName.text = getString(R.string.rating_load_user_ratind_failed)
                    Toast.makeText(requireContext(), "Failed to load user rating", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

    private fun startRatingListFragment() {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.rating_list_container, RatingListFragment())
        // The embedded list is not put on the back stack, so Back does not remove it.
        fragmentTransaction.disallowAddToBackStack()
        fragmentTransaction.commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentRatingBinding.inflate(inflater, container, false)

        // The list is embedded before the sign-in check, so it shows whether or not the user is
        // logged in.
        startRatingListFragment()

        setUpViewModel()

        // if the user is logged in, setup the userRatingObserver
        if (GoogleSignIn.getLastSignedInAccount(requireContext()) != null) {
            setupUserRatingObserver()
        } else {
            setUpLoginRequired()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view hierarchy is not held.
        _binding = null
    }
}
