/*
 * Shows the user's recent searches as a list, or an empty-state view when there are none. The view
 * model is built lazily on first use, through a factory that takes the app database and the
 * application, so it must not be touched before the fragment is attached to an activity.
 * onViewCreated is where it is first touched, when it starts observing. Each non-empty emission
 * replaces the list's layout manager and adapter.
 */
package com.ralvotor.newslens.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.news.binding.FragmentBinding
import com.ralvotor.newslens.database.RWNewsLensDatabase
import com.ralvotor.newslens.ui.recentsearches.RecentSearchesAdapter
import com.ralvotor.newslens.ui.recentsearches.RecentSearchesViewModel

class RecentSearchesFragment : Fragment() {
    private lateinit var binding: FragmentBinding

    val viewCache = mutableMapOf<Int, View?>()
    private val viewModel: RecentSearchesViewModel by lazy {
        require(this != null) { "You can only access the viewModel after onActivityCreated()" }
        ViewModelProvider(
            this,
            RecentSearchesViewModel.RecentSearchesViewModelFactory(
                RWNewsLensDatabase.getInstance(activity!!),
                activity!!.application
            )
        ).get(RecentSearchesViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with the view's lifecycle owner stops updates once the view is destroyed, so
        // the binding is not touched for a view that is gone. A null list and an empty list both
        // go to the empty-view branch.
        viewModel.recentSearches.observe(viewLifecycleOwner) {
            if (it?.isNotEmpty() == true) {
                binding.emptyView.visibility = View.GONE;
                binding.recyclerView.layoutManager = LinearLayoutManager(context)
                // A new adapter is built from the full list on every emission; the old adapter is
                // not updated.
                binding.recyclerView.adapter = RecentSearchesAdapter(
                    context!!,
                    it
                )
            } else {
                binding.emptyView.visibility = View.VISIBLE;
            }
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Clears the view cache for this fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        fun create(): RecentSearchesFragment = RecentSearchesFragment()
    }
}
