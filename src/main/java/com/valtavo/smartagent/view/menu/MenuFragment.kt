/*
 * Builds the account menu screen: it inflates the layout, fades in its rows, wires each row to an
 * action, and fills the profile fields from the first stored user row. Three link actions
 * (channel, buy account, share) first read a cached value from ConfigPrefHelper. When that value
 * is null or empty, they fetch config through ApiStatic and act on the returned object instead.
 * Logout clears the stored tile server and users only when the connection state is "disconnect".
 * All setup runs from onActivityCreated, because every helper calls requireView and needs the
 * inflated layout.
 */
package com.valtavo.smartagent.view.menu

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavo.helpers.base.BaseFragment
import com.valtavo.helpers.commons.changeTo
import com.valtavo.helpers.commons.goTo
import com.valtavo.helpers.commons.openInBrowser
import com.valtavo.helpers.commons.shareText
import com.valtavo.helpers.commons.showToast
import com.valtavo.helpers.commons.startFadeInAnimation
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.ConfigPrefHelper
import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.helper.commons.getRotationIcon
import com.valtavo.smartagent.repository.ApiStatic
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.login.LoginActivity

class MenuFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.menu_layout, container, false)
    }

    /**
     * Runs after onCreateView, so requireView() returns the menu layout that back, animation,
     * click and the field setters all look up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        back(requireView().findViewById(R.id.ivBack))
        animation()
        click()
        // Assumes at least one stored user row; an empty table makes this index throw.
        with(Provider.provideUserDao().getUsers()[0]) {
            // Each getter of the user row feeds exactly one TextView setter below.
            setFirstLogin(getFirstLoginDate())
            setExpireDate(getExpireDate())
            setUsername(getUsernameString())
            setExpireDay(getExpireDay())
        }
        fixSettingIcon()
        requireView().findViewById<TextView>(R.id.tvVersion).text = "1.0.0"
    }

    /**
     * Both arrows get the same rotation from getRotationIcon, so the settings rows always point
     * the same way.
     */
    private fun fixSettingIcon() {
        val rotationIcon = requireContext().getRotationIcon()
        requireView().findViewById<ImageView>(R.id.ivSettingArrow).rotation =
            rotationIcon
        requireView().findViewById<ImageView>(R.id.ivSetting2Arrow).rotation =
            rotationIcon
    }

    private fun setUsername(username: String) {
        requireView().findViewById<TextView>(R.id.tvUsername).also {
            it.text = username
        }
    }

    private fun setFirstLogin(date: String) {
        requireView().findViewById<TextView>(R.id.tvFirstLogin).also {
            // The date is inserted through the localized template, so first_login_date must hold
            // one placeholder for it.
            it.text = String.format(getString(R.string.first_login_date), date)
        }

    }

    private fun setExpireDate(date: String) {
        requireView().findViewById<TextView>(R.id.tvExpireDate).also {
            // Same formatting as setFirstLogin, using the expiration_date template.
            it.text = String.format(getString(R.string.expiration_date), date)
        }
    }

    private fun setExpireDay(day: String) {
        requireView().findViewById<TextView>(R.id.tvMenuExpireDay).also {
            it.text = day
        }
    }

    private fun animation() {
        requireView().findViewById<LinearLayout>(R.id.lnr_profile_username)
            .startFadeInAnimation()
        requireView().findViewById<LinearLayout>(R.id.lnr_profile_dates)
            .startFadeInAnimation()
        requireView().findViewById<LinearLayout>(R.id.lnrDayRemaining)
            .startFadeInAnimation()
        requireView().findViewById<LinearLayout>(R.id.lnr_whatsapp_support)
            .startFadeInAnimation()
        requireView().findViewById<LinearLayout>(R.id.lnr_telegram_support)
            .startFadeInAnimation()
        requireView().findViewById<LinearLayout>(R.id.lnr_telegram_channel)
            .startFadeInAnimation()
        requireView().findViewById<LinearLayout>(R.id.lnr_settings)
            .startFadeInAnimation()
        requireView().findViewById<LinearLayout>(R.id.lnr_change_password)
            .startFadeInAnimation()
        requireView().findViewById<LinearLayout>(R.id.lnr_buy_new_account)
            .startFadeInAnimation()
        requireView().findViewById<LinearLayout>(R.id.lnr_logout)
            .startFadeInAnimation()
    }

    /**
     * Each row gets one listener that calls one private handler. The share row is wired here as
     * well.
     */
    private fun click() {
        requireView().findViewById<LinearLayout>(R.id.lnr_whatsapp_support)
            .setOnClickListener {
                openWhatsAppSupport()
            }
        requireView().findViewById<LinearLayout>(R.id.lnr_telegram_support)
            .setOnClickListener {
                openTelegramSupport()
            }
        requireView().findViewById<LinearLayout>(R.id.lnr_telegram_channel)
            .setOnClickListener {
                openChannelSupport()
            }
        requireView().findViewById<LinearLayout>(R.id.lnr_settings)
            .setOnClickListener {
                openSettings()
            }
        requireView().findViewById<LinearLayout>(R.id.lnr_change_password)
            .setOnClickListener {
                openChangePassword()
            }
        requireView().findViewById<LinearLayout>(R.id.lnr_buy_new_account)
            .setOnClickListener {
                openBuyNewAccount()
            }
        requireView().findViewById<LinearLayout>(R.id.lnr_logout)
            .setOnClickListener {
                openLogout()
            }
        requireView().findViewById<LinearLayout>(R.id.lnr_share_app)
            .setOnClickListener {
                onShareAppClicked()
            }
    }

    /**
     * WhatsApp support, Telegram support and change password each only show a toast with a fixed
     * label.
     */
    private fun openWhatsAppSupport() = showToast("WhatsApp Support")

    private fun openTelegramSupport() = showToast("Telegram Support")

    /**
     * With a cached telegramChannel, that value opens directly. Otherwise updateConfig is called
     * and its callback opens dto.getTelegramChannel(). The fetched value is not checked for
     * emptiness before opening.
     */
    private fun openChannelSupport() {
        val helper = ConfigPrefHelper(requireContext())
        if (helper.telegramChannel.isNullOrEmpty()) {
            // The callback runs once the config arrives, and requireContext inside it needs the
            // fragment to still be attached at that moment.
            ApiStatic(this).updateConfig { dto ->
                requireContext().openInBrowser(dto.getTelegramChannel())
            }
        } else {
            // The template turns the nullable property into a String; the check above guarantees
            // it is non-empty here.
            requireContext().openInBrowser("${helper.telegramChannel}")

        }
    }

    private fun openSettings() {
        // Puts a new SettingsFragment in R.id.mainContainer, passing true and Gravity.END through
        // to changeTo.
        parentFragmentManager.changeTo(
            R.id.mainContainer,
            SettingsFragment(),
            true,
            Gravity.END
        )
    }

    private fun openChangePassword() =
        showToast("Change Password")

    private fun openBuyNewAccount() {
        val helper = ConfigPrefHelper(requireContext())
        // Follows the same cache-or-fetch path as openChannelSupport, using homePage and
        // dto.getHomeUrl().
        if (helper.homePage.isNullOrEmpty()) {
            ApiStatic(this).updateConfig { dto ->
                requireContext().openInBrowser(dto.getHomeUrl())
            }
        } else {
            requireContext().openInBrowser("${helper.homePage}")

        }
    }

    private fun onShareAppClicked() {
        val helper = ConfigPrefHelper(requireContext())
        // Only appUrl decides the branch. With appUrl cached, the message uses the cached
        // shareText and appUrl. Otherwise both parts come from the fetched dto's getShareText and
        // getLink. In either case share_app_text is filled with text first and link second.
        if (helper.appUrl.isNullOrEmpty()) {
            ApiStatic(this).updateConfig { dto ->
                val msg = getString(
                    R.string.share_app_text,
                    dto.getShareText(),
                    dto.getLink()
                )

                shareApp(msg)
            }
        } else {
            val msg = getString(
                R.string.share_app_text,
                helper.shareText,
                helper.appUrl
            )

            shareApp(msg)
        }
    }

    /**
     * An empty message shows share_link_not_found instead of sharing. Sharing goes through
     * context?, so nothing happens if the fragment has no context.
     */
    private fun shareApp(msg: String) {
        if (msg.isNotEmpty()) {
            context?.shareText(msg)
        } else {
            showToast(getString(R.string.share_link_not_found))
        }
    }

    private fun openLogout() {
        // Logout proceeds only on the exact state "disconnect"; any other value, including null,
        // shows logout_error. When it proceeds, the tile server is reset to "" and every user row
        // is deleted before navigating to LoginActivity.
        when (PrefHelper(requireContext()).connectionState) {
            "disconnect" -> {
                SettingsPrefHelper(requireContext()).setTileServer("")
                Provider.provideUserDao().deleteAll()
                goTo(LoginActivity::class.java, true)
            }
            else -> {
                showToast(getString(R.string.logout_error))
            }
        }
    }
}
