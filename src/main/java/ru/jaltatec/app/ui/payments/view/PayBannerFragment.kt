package ru.jaltatec.app.ui.payments.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import ru.jaltatec.app.MainNavigationGraphDirections
import ru.jaltatec.app.R
import ru.jaltatec.app.core.utils.Log

/**
 * The offer shown in place of a paid-only part: its button opens the payment screen. Clicks are logged for the
 * screen that shows the banner (its presenter).
 */
class PayBannerFragment(private val screen: Any? = null) : Fragment(R.layout.fragment_pay_banner) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.payBannerButton).setOnClickListener {
            Log.logViewAction(screen ?: this, it)
            findNavController().navigate(MainNavigationGraphDirections.actionGlobalPaymentScreen("PayBanner"))
        }
    }
}
