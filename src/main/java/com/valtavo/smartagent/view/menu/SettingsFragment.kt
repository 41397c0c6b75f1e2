/*
 * Shows a settings screen with a language list and a dark-theme switch. Setup reads the stored
 * language and theme to preselect a row and set the switch, fills the list, and only then attaches
 * the switch listener. Picking a language calls changeLanguage with "us" or "fa". Toggling the
 * switch calls changeTheme only while the connection state is "disconnect".
 */
package com.valtavo.smartagent.view.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.valtavo.helpers.base.BaseFragment
import com.valtavo.helpers.base.OnItemClickListener
import com.valtavo.helpers.commons.getAdp
import com.valtavo.helpers.commons.init
import com.valtavo.helpers.commons.showToast
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.helper.commons.changeLanguage
import com.valtavo.smartagent.helper.commons.changeTheme
import timber.log.Timber

class SettingsFragment : BaseFragment(), OnItemClickListener<LanguageModel> {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.setting_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        back(requireView().findViewById(R.id.ivBack))
        requireView().findViewById<RecyclerView>(R.id.rvLanguageSelect).init()
        // The adapter gets this fragment as its listener, so row taps arrive at onItemClick.
        requireView().findViewById<RecyclerView>(R.id.rvLanguageSelect).adapter =
            LanguageAdapter(this)
        // These indices must match the order built in getLanguages: English is 0 and Persian is 1.
        // An unknown or unset language falls back to English.
        val langCode = when (SettingsPrefHelper(requireContext()).getLanguage()) {
            "us" -> 0
            "fa" -> 1
            else -> 0
        }
        // A missing or unknown theme counts as dark, so the switch starts checked in that case.
        val isDark = when (SettingsPrefHelper(requireContext()).getTheme()) {
            "dark" -> true
            "light" -> false
            else -> true
        }
        // This is set before init() attaches the listener, so the initial value does not trigger
        // changeTheme.
        requireView().findViewById<SwitchCompat>(R.id.themeSwitcher).isChecked = isDark
        (requireView().findViewById<RecyclerView>(R.id.rvLanguageSelect).getAdp() as LanguageAdapter)
            .setSelectedItem(langCode)

        // Loads the language rows after setSelectedItem has already received the stored index.
        getData()
        init()
    }

    private fun init() {
        // Outside the "disconnect" state, the toggle shows logout_error and sets the switch to the
        // opposite of the value just chosen.
        requireView().findViewById<SwitchCompat>(R.id.themeSwitcher)
            .setOnCheckedChangeListener { compoundButton, isChecked ->
                when (PrefHelper(requireContext()).connectionState) {
                    "disconnect" -> {
                        if (isChecked) {
                            // The "dark" and "light" values passed here are the same strings
                            // onActivityCreated reads back to set the switch.
                            requireActivity().changeTheme("dark", true)
                        } else {
                            requireActivity().changeTheme("light", true)
                        }
                    }

                    else -> {
                        showToast(getString(R.string.logout_error))
                        compoundButton.isChecked = !isChecked
                    }
                }

            }
    }

    private fun getData() {
        updateRv(getLanguages())
    }

    /**
     * Builds a new two-entry list on each call; each entry pairs a localized name with a flag
     * drawable.
     */
    private fun getLanguages(): ArrayList<LanguageModel> {
        val languages = ArrayList<LanguageModel>()
        languages.add(
            LanguageModel(
                getString(R.string.english),
                R.drawable.usa
            )
        )
        languages.add(
            LanguageModel(
                getString(R.string.persian),
                R.drawable.iran
            )
        )
        return languages
    }

    private fun updateRv(list: ArrayList<LanguageModel>) {
        (requireView().findViewById<RecyclerView>(R.id.rvLanguageSelect).getAdp() as LanguageAdapter)
            .setData(list)
    }

    override fun onItemClick(item: LanguageModel) {
        // Items are matched by localized display name, so these strings must match those used in
        // getLanguages. Any other name is only logged.
        when (item.name) {
            getString(R.string.english) -> {
                // "us" and "fa" are the same codes onActivityCreated maps back to rows 0 and 1.
                requireActivity().changeLanguage("us", false)
            }

            getString(R.string.persian) -> {
                requireActivity().changeLanguage("fa", false)
            }

            else -> {
                Timber.e("click on ${item.name}")
            }
        }
    }
}
