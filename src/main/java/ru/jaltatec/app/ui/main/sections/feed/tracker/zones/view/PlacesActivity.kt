/*
 * Shows a child's saved places through a PlacesFragment that is declared in the activity's layout.
 * onCreate first inflates the layout and toolbar, then reads the child info from the intent, then
 * gives it to that fragment. This order matters, because the fragment exists only after
 * setContentView.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.android.billingclient.api.Purchase
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.payments.BillingActivity

class PlacesActivity : BillingActivity() {

    companion object {
        /**
         * For callers with a Context; here the child info must be non-null.
         */
        fun open(context: Context, childInfo: ChildLocationInfo){
            val intent = Intent(context, PlacesActivity::class.java)
            intent.putExtra("ChildLocationInfo", childInfo)
            context.startActivity(intent)
        }

        /**
         * Starts the screen from a fragment; here the child info may be null.
         */
        fun open(fragment: Fragment, childInfo: ChildLocationInfo?){
            val intent = Intent(fragment.context, PlacesActivity::class.java)
            intent.putExtra("ChildLocationInfo", childInfo)
            fragment.startActivity(intent)
        }

    }

    private var childInfo: ChildLocationInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_places)
        initViews()
        handleIntent()

        // This cast is non-null, so the layout has to declare a PlacesFragment under
        // R.id.placesFragment.
        val placesFragment = supportFragmentManager.findFragmentById(R.id.placesFragment) as PlacesFragment

        placesFragment.childInfo = childInfo
        // The presenter is asked to show the child only when some info arrived; with no info the
        // fragment just gets null.
        childInfo?.let {
            placesFragment.presenter.displayChildInfo(it)
        }
    }

    fun handleIntent(){
        // childInfo changes only when the extra exists; the cast is to a nullable type, so a null
        // extra leaves it null.
        if (intent.hasExtra("ChildLocationInfo"))
            childInfo = intent.getSerializableExtra("ChildLocationInfo") as ChildLocationInfo?
    }

    private fun initViews(){
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.places)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The billing and account callbacks required by BillingActivity are left empty on this screen.
     */
    override fun billingConnectionEstablished(responseCode: Int) {
    }

    override fun failToGetAccount(throwable: Throwable) {
    }

    override fun billingConnectionLost() {
    }

    override fun accountReceived(account: Account) {
    }

    override fun successPurchase(purchases: List<Purchase>?) {
    }

    override fun purchasingError(responseCode: Int) {
    }

}
