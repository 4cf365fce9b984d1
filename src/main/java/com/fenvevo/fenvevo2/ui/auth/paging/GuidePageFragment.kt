/*
 * Shows one page of the auth guide pager, carrying its ViewPagerFutureEntity in the fragment
 * arguments as a JSON string. newInstance writes that string, and the guideEntity getter parses it
 * back on each read.
 */
package com.fenvevo.fenvevo2.ui.auth.paging

import android.os.Bundle
import android.view.View
import com.google.gson.reflect.TypeToken
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.ViewPagerFutureEntity
import com.fenvevo.fenvevo2.ext.data.mapper
import com.fenvevo.fenvevo2.ui.base.BaseFragment

class GuidePageFragment : BaseFragment() {

    override val layoutRes = R.layout.fragment_pager_auth

    companion object {
        private const val GUIDE_ENTITY = "ShopsFragment.GUIDE_ENTITY"

        fun newInstance(guideEntity: ViewPagerFutureEntity): GuidePageFragment {
            val fragment = GuidePageFragment()
            fragment.arguments = Bundle().apply {
                // Storing JSON text keeps the Bundle to a single String, so the entity needs no
                // Parcelable support and travels with the arguments when the fragment is
                // recreated.
                putString(GUIDE_ENTITY, mapper.toJson(guideEntity))
            }
            return fragment
        }
    }

    private val guideEntity: ViewPagerFutureEntity
        get() {
            val data = arguments?.getString(GUIDE_ENTITY) ?: ""
            // The anonymous TypeToken subclass gives the mapper the full target type; nothing is
            // cached, so every access parses the argument again.
            return mapper.fromJson(data, object : TypeToken<ViewPagerFutureEntity>() {}.type)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
