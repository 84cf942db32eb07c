/*
 * Connects GeoViewModel to the geolocation layout and the system permission prompt. The view model
 * receives two lambdas built on the application context: one checks ACCESS_FINE_LOCATION and the
 * other reads a last known location. The fragment collects viewState, and render redraws the
 * progress bar, the texts, the listed fields and the single button on every state. A
 * RequestLocationState launches the permission request, and its answer comes back through
 * onPermissionResult.
 */
package com.ixrevan.sns.internal.features.presentation.geo

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.databinding.SnsFragmentGeoBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.PermissionHelper
import com.ixrevan.sns.internal.core.common.bindText
import com.ixrevan.sns.internal.core.common.collectStates
import com.ixrevan.sns.internal.features.data.model.common.FieldState
import com.ixrevan.sns.internal.features.domain.geo.GeoDataUseCase

/**
 * The geolocation step's screen: asks for the location permission and shows what the step gives.
 * Its button ends the step with the button's action under [KEY_ACTION].
 */
internal class GeoFragment : BaseFragment() {

    override val screen = Screen.Other

    override val viewModel: GeoViewModel by viewModels {
        val container = serviceLocator
        // The application context is captured rather than the fragment's, so the lambdas the view
        // model keeps do not hold onto the fragment.
        val context = requireContext().applicationContext
        viewModelFactory {
            initializer {
                GeoViewModel(
                    createSavedStateHandle(), container.commonRepository, container.dynamicRepository,
                    GeoDataUseCase(container.connection().applicantApi), container.connection().applicantApi, container.connection().json,
                    { PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) },
                    {
                        // Each enabled provider is asked in turn, and the first non-null last
                        // known location wins. If none has one, the result is null; no new fix is
                        // requested.
                        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
                    },
                )
            }
        }
    }

    /**
     * Registered as a field so it exists before the fragment starts, as the Activity Result API
     * requires. The grant result is ignored, and the view model checks the permission again
     * itself.
     */
    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { viewModel.onPermissionResult() }

    /**
     * Set in onCreateView and cleared in onDestroyView, so render can tell when there is no view
     * and return early.
     */
    private var binding: SnsFragmentGeoBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        SnsFragmentGeoBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewLifecycleOwner ties the collection to the view rather than to the fragment, which
        // outlives its view.
        viewModel.viewState.collectStates(viewLifecycleOwner, ::render)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun render(state: SNSGeoViewState) {
        val binding = binding ?: return
        // Launched from render, so the prompt fires whenever a RequestLocationState arrives,
        // including the initial one the view model starts with.
        if (state is SNSGeoViewState.RequestLocationState) permissionRequest.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        binding.progress.visibility = if (state is SNSGeoViewState.LoadingState) View.VISIBLE else View.GONE
        binding.title.bindText(state.title)
        binding.subtitle.bindText(state.subtitle)
        // An ErrorState shows its message in the description slot; every other state shows its own
        // description.
        binding.description.bindText((state as? SNSGeoViewState.ErrorState)?.message ?: state.description)
        // The field rows are rebuilt on each render. Only a ListState adds rows, with one TextView
        // per FieldState reading "name: value".
        binding.fields.removeAllViews()
        (state as? SNSGeoViewState.ListState)?.items?.filterIsInstance<FieldState>()?.forEach { field ->
            binding.fields.addView(TextView(requireContext()).apply { text = "${field.field.name?.value}: ${field.value.orEmpty()}" })
        }
        val spec = state.buttonSpec
        binding.button.bindText(spec?.text)
        // With no button spec the click does nothing. Otherwise the screen finishes with the
        // action's enum name under KEY_ACTION.
        binding.button.setOnClickListener { spec?.let { finishWithResult(data = bundleOf(KEY_ACTION to it.action.name)) } }
    }

    companion object {
        /**
         * The key under which the caller finds the name of the pressed ButtonSpec.Action.
         */
        const val KEY_ACTION = "geo_action"
    }
}
