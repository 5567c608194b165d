/*
 * Shows the full rating list in a RecyclerView inside a pull-to-refresh layout, backed by the
 * activity-scoped RatingViewModel. Loading shows the refresh spinner and hides the list. Success
 * replaces the adapter items and shows the list again. Error stops the spinner and shows a toast.
 * A swipe calls fetchRating, and its result comes back through the same observer.
 */
package org.fentazo.workresttimer.fragments

import adapters.RatingAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ui.binding.FragmentRatingListBinding
import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.data.sync.api.pojo.RatingDto
import org.fentazo.workresttimer.data.sync.api.pojo.model.RatingViewModel
import resource.ResourceStatus
import sync.api.SyncApiClient

class RatingListFragment(
    val wrServerService: SyncApiClient = SyncApiClient.get(App.getContext())
) :
    Fragment(),
    SwipeRefreshLayout.OnRefreshListener {

    private var _binding: FragmentRatingListBinding? = null

    /**
     * Throws if used outside the view lifecycle, while _binding is null.
     */
    private val binding get() = _binding!!

    private lateinit var adapter: RatingAdapter

    private lateinit var ratingListViewModel: RatingViewModel

    private fun renderRatingList(ratingList: List<RatingDto>) {
        // The whole data set is redrawn because setItems replaces the adapter's contents.
        adapter.setItems(ratingList)
        adapter.notifyDataSetChanged()
    }

    private fun setupRatingListObserver() {
        ratingListViewModel.rating.observe(viewLifecycleOwner) {
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    it.data?.let { rating -> renderRatingList(rating) }
                    binding.swipeRefreshLayout.setRefreshing(false)
                    binding.ratingRecycler.visibility = View.VISIBLE
                }
                ResourceStatus.LOADING -> {
                    binding.swipeRefreshLayout.setRefreshing(true)
                    // The list stays hidden until a SUCCESS state makes it visible again.
                    binding.ratingRecycler.visibility = View.GONE
                }
                ResourceStatus.ERROR -> {
                    // Error leaves the list visibility as it was, so after LOADING the list
                    // remains hidden.
                    binding.swipeRefreshLayout.setRefreshing(false)
                    Toast.makeText(requireContext(), "Failed to load rating", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }

    }

    private fun setupViewModel() {
        ratingListViewModel = ViewModelProvider(requireActivity()).get(RatingViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentRatingListBinding.inflate(inflater, container, false)

        // This fragment itself handles pull-to-refresh through onRefresh.
        binding.swipeRefreshLayout.setOnRefreshListener(this)
        binding.swipeRefreshLayout.setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )

        // Starts with an empty list so the RecyclerView has an adapter before any data arrives.
        adapter = RatingAdapter(ArrayList())
        binding.ratingRecycler.adapter = adapter

        setupViewModel()
        // Must run after setupViewModel, or the lateinit view model would throw when accessed.
        setupRatingListObserver()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view hierarchy is not held.
        _binding = null
    }

    override fun onRefresh() {
        ratingListViewModel.fetchRating()
    }
}
