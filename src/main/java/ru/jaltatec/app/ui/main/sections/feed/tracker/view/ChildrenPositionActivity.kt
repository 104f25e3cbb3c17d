/*
 * Hosts the screen that shows where the children are, inside a layout with its own toolbar. The
 * screen extends BillingActivity, so it must supply that class's billing and account callbacks,
 * which it leaves empty. Other screens start it only through open().
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.view

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.Purchase
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.payments.BillingActivity

class ChildrenPositionActivity : BillingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_children_location)
        initViews()
    }

    private fun initViews(){
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // With home-as-up enabled, the toolbar's back arrow goes to onSupportNavigateUp, which
        // acts like the Back key.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.where_children_is)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {

        /**
         * Builds the launch intent and puts the child info under the "ChildLocationInfo" key only
         * when it is non-null, so a null argument starts the screen with no extra.
         */
        fun open(context: Context, childLocationInfo: ChildLocationInfo? = null){

            val intent = Intent(context, ChildrenPositionActivity::class.java)

            if (childLocationInfo != null) {
                intent.putExtra("ChildLocationInfo", childLocationInfo)
            }

            context.startActivity(intent)
        }

    }

    /**
     * The billing and account callbacks required by BillingActivity; this screen does nothing with
     * them.
     */
    override fun billingConnectionEstablished(responseCode: Int) {}

    override fun failToGetAccount(throwable: Throwable) {}

    override fun billingConnectionLost() {}

    override fun accountReceived(account: Account) {}

    override fun successPurchase(purchases: List<Purchase>?) {}
    override fun purchasingError(responseCode: Int) {}

}
