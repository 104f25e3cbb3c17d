/*
 * Runs a two-step wizard that creates a tracker place (Zone) for a child. AddAddressFragment comes
 * first and AddDescriptionFragment second, and both report user edits back through the
 * ZoneInteractor callbacks. Those callbacks write into the presenter's tmpZone, the one draft
 * shared by every step. When the description step finishes, the presenter creates the zone and
 * calls successFinish, which returns it to the calling fragment as the activity result.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.activities.CoreActivity
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.networking.models.Zone
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.presenter.AddPlacePresenter
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.repository.RemotePlacesRepository
import ru.jaltatec.esiaauthorizator.setVisibility

class AddPlaceActivity : CoreActivity(), ZoneInteractor, AddPlaceView, ZoneTypeProvider {

    companion object {

        /**
         * The calling fragment matches this code in onActivityResult to pick up the created zone.
         */
        const val ADD_PLACE_REQUEST_CODE = 24021

        fun open(fragment: Fragment, childInfo: ChildLocationInfo?) {
            val intent = Intent(fragment.context, AddPlaceActivity::class.java)
            intent.putExtra("ChildLocationInfo", childInfo)
            fragment.startActivityForResult(intent, ADD_PLACE_REQUEST_CODE)
        }

    }

    @Inject
    lateinit var repository: RemotePlacesRepository

    lateinit var presenter: AddPlacePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_place)

        // Injection has to run first, because the presenter below is built from the injected
        // repository.
        DnevnikApp.getDnevnikAppComponent().inject(this)

        presenter = AddPlacePresenter(repository, DnevnikApp.getDnevnikAppComponent().retryManager(), DnevnikApp.getDnevnikAppComponent().settingsRepository())
        // The view is attached before handleIntent, so the presenter can already call back into
        // this activity.
        presenter.onAttachView(this, lifecycle)

        presenter.handleIntent(intent.getSerializableExtra("ChildLocationInfo") as ChildLocationInfo)
        // A recreated activity keeps the place chosen so far.
        (savedInstanceState?.getSerializable("Zone") as? Zone)?.let { presenter.tmpZone = it }
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("Zone", presenter.tmpZone)
    }

    override fun displayProgress(status: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar).setVisibility(status)
    }

    fun initViews(){
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // commitAllowingStateLoss avoids throwing if state is already saved, but the change may
        // then be lost on restore. After recreation the restored step stays.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, AddAddressFragment())
                .commitAllowingStateLoss()
    }

    override fun getZone(): Zone = presenter.tmpZone

    override fun getContext(): Context? = this

    /**
     * Sends finish to CoreActivity's implementation, which then also serves the implemented
     * interfaces that declare it.
     */
    override fun finish() = super<CoreActivity>.finish()

    override fun showError(throwable: Throwable) {
        Toast.makeText(this, throwable.message, Toast.LENGTH_LONG).show()
    }

    /**
     * A new map position clears the old address, so the draft never pairs new coordinates with an
     * address from an earlier point; addressChanged fills it in again.
     */
    override fun positionChanged(latLng: LatLng) {
        presenter.tmpZone.let {
            it.address = ""
            it.latitude = latLng.latitude
            it.longitude = latLng.longitude
        }
    }

    override fun addressChanged(address: String?) {
        presenter.tmpZone.address = address
    }

    override fun zoneTypeChanged(zone: Zone) {
        presenter.tmpZone.zoneType = zone.zoneType
    }

    override fun nameChanged(s: CharSequence?) {
        // A null text becomes an empty name, so tmpZone.name is never null after an edit.
        presenter.tmpZone.name = s?.toString() ?: ""
    }

    override fun getZoneTypeAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // This is an unchecked cast that trusts the presenter's adapter to accept plain
        // ViewHolders.
        return presenter.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    override fun locationSuccess() {
        // Moves on to the description step. The enter/exit pair animates going forward and
        // pop_enter/pop_exit animate going back.
        val transaction = supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter,
                        R.anim.exit,
                        R.anim.pop_enter,
                        R.anim.pop_exit)
                .replace(R.id.fragmentContainer, AddDescriptionFragment())
                // Adding the step to the back stack lets Back return to the address step instead
                // of closing the activity.
                transaction.addToBackStack("")
                transaction.commitAllowingStateLoss()
    }

    override fun descriptionSuccess() {
        presenter.createZone(presenter.tmpZone)
    }

    override fun successFinish(zone: Zone) {
        Log.i("descriptionSuccess", zone.toString())

        val intent = Intent()
        // The caller reads the zone under the "Zone" key, as from the fragment result.
        intent.putExtra("Zone", zone )
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
