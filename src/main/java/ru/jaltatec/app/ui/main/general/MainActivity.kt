/*
 * Hosts the main screen: it sets the app language, builds a navigation controller tied to the
 * bottom menu, and hands user-context, banner and badge logic to an injected MainPresenter, which
 * calls back through the MainView methods. Navigation changes flow through a single destination
 * listener that updates the title and the back-press flag, asks the presenter about full-screen
 * banners and logs top-level tab selections. Avatar changes run as a chain: a permission request,
 * then the image cropper, then an upload service call for the user id stored in destinationUserId.
 * The component must inject before super.onCreate and before presenter.onAttachView, and the
 * presenter is attached last, once the view binding and navController exist.
 */
package ru.jaltatec.app.ui.main.general

import android.Manifest
import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.os.BuildCompat
import androidx.core.os.bundleOf
import androidx.core.os.LocaleListCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import androidx.activity.result.contract.ActivityResultContracts
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.options
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.io.File
import javax.inject.Inject
import ru.jaltatec.app.MainNavigationGraphDirections
import ru.jaltatec.app.R
import ru.jaltatec.app.core.NonConfigurationInstanceHolder
import ru.jaltatec.app.core.NonConfigurationInstanceLazy
import ru.jaltatec.app.core.UploadIntentService
import ru.jaltatec.app.core.di.components.DaggerMainScreenComponent
import ru.jaltatec.app.core.di.components.MainScreenComponent
import ru.jaltatec.app.core.fetchSupportedLanguages
import ru.jaltatec.app.core.getCurrentNavigationFragment
import ru.jaltatec.app.core.networking.models.FullScreenBannerInfo
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.openAppPage
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.updateResourcesLocale
import ru.jaltatec.app.core.utils.IPickFileHelper
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.databinding.ActivityMainBinding
import ru.jaltatec.app.ui.main.general.dialogs.SelectPersonBottomSheetDialogFragment
import ru.jaltatec.app.ui.main.general.dialogs.SelectPersonListener
import ru.jaltatec.app.ui.main.sections.daybook.data.DateWrapper
import ru.jaltatec.app.ui.main.sections.grades.data.ActivePageWrapper
import ru.jaltatec.app.ui.main.sections.rating.helpers.RatingShareHelper

/**
 * Navigation entry points such as openChatScreen and openGradesScreen need navController, so they
 * only work after onCreate has run initNavigation.
 */
class MainActivity : BillingActivity(), SelectPersonListener, MainView,
    ContextPersonInteraction, AvatarLoader {

    companion object {
        /**
         * Intent extra key whose presence marks an intent as opened from a notification;
         * handleIntent checks only that it exists, never its value.
         */
        const val BROADCAST_ARG_PAGER_INDEX = "pagerIndex"
    }

    @Inject
    lateinit var presenter: MainPresenter

    private lateinit var viewBinding: ActivityMainBinding
    private lateinit var navController: NavController

    private val name = "MainScreen"
    override fun getName(): String {
        return name
    }

    // Survives configuration changes through a NonConfigurationInstanceHolder view model
    private val component: MainScreenComponent? by NonConfigurationInstanceLazy({
        // Evaluates to null when baseContext or its application context is not yet available, and
        // in that case component?.inject in onCreate does nothing.
        baseContext?.applicationContext?.run {
            DaggerMainScreenComponent.factory().create(this)
        }
    }, viewModels<NonConfigurationInstanceHolder<MainScreenComponent?>>())

    /**
     * Bound to the main looper so the delayed visibility changes run on the UI thread;
     * dispatchBottomNavigationVisibility owns all of its queued messages.
     */
    private val bottomNavigationVisibilityHandler = Handler(Looper.getMainLooper())

    private val cropImage: ActivityResultLauncher<CropImageContractOptions> =
        registerForActivityResult(CropImageContract()) { result ->
            if (result.isSuccessful) {
                // The upload needs both a cropped image URI and the user id saved by
                // pickUserAvatar; if either is null, the result is dropped without a message.
                result.uriContent?.let {
                    destinationUserId?.let { personId ->
                        uploadAvatar(it, personId)
                    }
                }
            } else {
                result.error?.let {
                    showError(it)
                }
            }
        }

    private val requestPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val granted = permissions.entries.filter { it.value }.map { it.key }
            // The cropper opens when at least one of the requested permissions was granted, so
            // camera alone or storage alone is enough.
            if (granted.isNotEmpty())
                cropImage.launch(options {})
        }

    /**
     * The grant result is ignored; only the system prompt matters here.
     */
    private val requestNotificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        }

    /**
     * Read by onBackPressed and onSupportNavigateUp; it is reset on every destination change from
     * that destination's "backPressEnabled" argument.
     */
    private var backPressEnabled: Boolean = true

    /**
     * Set by pickUserAvatar before the permission and crop flow and read when the crop result
     * arrives, because the launcher callbacks cannot take the id as a parameter.
     */
    private var destinationUserId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, and setAppLanguage also runs before it, so the chosen locale
        // applies before any view is inflated.
        installSplashScreen()
        component?.inject(this)
        setAppLanguage()
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        accountHelper.attachLifecycle(this)
        viewBinding = ActivityMainBinding.inflate(layoutInflater)
        val view = viewBinding.root
        setContentView(view)
        initNavigation()
        fixGoogleMapsSdkBug()
        presenter.onAttachView(this, lifecycle)
    }

    @Suppress("DEPRECATION")
    private fun setAppLanguage() {
        // Only picks a locale when none is stored yet. The first system language is used if
        // locale_config lists it; otherwise the tag "kk" is used. For example, a system language
        // of "fr" that is not in the XML gives "kk".
        if (AppCompatDelegate.getApplicationLocales().isEmpty) {
            val systemLanguage: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!Resources.getSystem().configuration.locales.isEmpty) {
                    Resources.getSystem().configuration.locales[0].language
                } else null
            } else Resources.getSystem().configuration.locale.language

            val systemLanguageSupported = applicationContext.resources.getXml(R.xml.locale_config)
                .fetchSupportedLanguages().contains(systemLanguage)

            if (systemLanguageSupported) {
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(systemLanguage))
            } else {
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("kk"))
            }
        }
        // Before Android 13, AppCompat locales are pushed into the application resources here by
        // hand, using the first stored locale when there is one.
        if (!BuildCompat.isAtLeastT()) {
            AppCompatDelegate.getApplicationLocales()[0]?.let {
                applicationContext.updateResourcesLocale(it)
            }
        }
    }

    private fun initNavigation() {
        navController =
            (supportFragmentManager.findFragmentById
            (R.id.nav_host_container) as NavHostFragment).navController
        viewBinding.bottomNavigation.setupWithNavController(navController)
        // Destination labels written as "{arg}" name an argument. For example, the label "{name}"
        // with the argument name="Math" gives the title "Math", and when no such argument exists
        // the raw label is shown.
        navController.addOnDestinationChangedListener { _, destination, arguments ->
            backPressEnabled = arguments?.getBoolean("backPressEnabled", true) ?: true

            val argName =
                destination.label?.removePrefix("{")?.removeSuffix("}")
            title = (arguments?.getString(argName.toString()) ?: destination.label
                    )
            presenter.checkFullScreenBannerShownTrigger(destination.id)
            logNavigationDestinationSelected(destination)
        }
    }

    /**
     * Each call cancels any pending change, so only the latest request wins. For example, hiding
     * with a 300 ms delay and then showing with 0 ms gives only the show.
     */
    fun dispatchBottomNavigationVisibility(
        bottomNavigationVisibility: Boolean,
        transitionDuration: Long
    ) {
        bottomNavigationVisibilityHandler.run {
            removeCallbacksAndMessages(null)
            postDelayed({
                            viewBinding.bottomNavigation.setVisibility(
                                bottomNavigationVisibility,
                                ) }, transitionDuration)
        }
    }

    /**
     * Deletes four fixed files under filesDir once per install, then writes a "fixed" marker so
     * later launches skip the work. Deletion results are not checked, the marker is written
     * regardless, and any exception is only printed, so onCreate continues.
     */
    private fun fixGoogleMapsSdkBug() {
        try {
            val sharedPrefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE)
            if (!sharedPrefs.contains("fixed")) {
                val corruptedFiles = listOf(
                    File(filesDir, "ZoomTables.data"),
                    File(filesDir, "SavedClientParameters.data.cs"),
                    File(filesDir, "DATA_ServerControlledParametersManager.data.${packageName}"),
                    File(
                        filesDir,
                        "DATA_ServerControlledParametersManager.data.v1.${packageName}",
                    ),
                )
                for (file in corruptedFiles) {
                    file.delete()
                }
                sharedPrefs.edit().putBoolean("fixed", true).apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The index passed to markBottomMenuItem selects the menu item, so 0 is the feed, 3 is grades
     * and 1 is chats.
     */
    override fun displayNewContentIndicatorsFeed(count: Int?) {
        markBottomMenuItem(count, 0)
    }

    override fun displayNewContentIndicatorsGrades(count: Int?) {
        markBottomMenuItem(count, 3)
    }

    override fun displayNewContentIndicatorsChats(count: Int?) {
        markBottomMenuItem(count, 1)
    }

    override fun onNewIntent(intent: Intent){
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Logs a notification-open view action, with "category" defaulting to an empty string. It runs
     * both on a new intent and, through accountReceived, for the launching intent once an account
     * is known.
     */
    private fun handleIntent(intent: Intent){
        if (intent.hasExtra(BROADCAST_ARG_PAGER_INDEX)){
            val category = intent.getStringExtra("category")?:""
            Log.logViewActionManual(javaClass, this, "notification", category)
        }
    }

    /**
     * The dialog cannot be dismissed: the user either retries loading the context through the
     * presenter or closes the activity.
     */
    override fun showUserContextLoadingError() {
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.context_loading_err)
            .setPositiveButton(R.string.refresh) { _,_ ->
                presenter.requestUserContext()
            }
            .setNegativeButton(R.string.close) { _,_ ->
                finish()
            }.setCancelable(false).show()
    }

    override fun showNoContextPersonError() {
        // Skips the dialog when the activity is already finishing, so it is not shown on a window
        // that is going away.
        if (!isFinishing) {
            val builder = MaterialAlertDialogBuilder(this)
                .setTitle(R.string.no_access)
                .setMessage(R.string.app_not_for_teachers)
                .setPositiveButton(R.string.cancel1) { _, _ ->
                    settingsRepository.removeUser()
                    // Drops the stored user and starts the account flow again; both members come
                    // from BillingActivity.
                    tryToAddAccount()
                }
            builder.setNeutralButton(R.string.redirect_to_playmarket) { _, _ ->
                openAppPage(getString(R.string.teacher_app_id))
                finish()
            }
            builder.show()
        }
    }

    private fun logPersonSwitcherClick(view: View) {
        val fragment= supportFragmentManager.getCurrentNavigationFragment()
        if (fragment is Log.MetricsScreen){
            Log.logViewAction(fragment, view)
        }
    }

    /**
     * Logs the tap against the activity itself, then leaves switching to the presenter.
     */
    override fun personSelected(person: ContextPerson, view: View){
        Log.logViewAction(this, view)
        presenter.onSelectPersonClick(person)
    }

    /**
     * The no-argument overload only tells the presenter; the presenter is then expected to call
     * the list overload below with the persons to show.
     */
    override fun showSelectPersonDialog() {
        presenter.onClickPersonSwitcher()
    }

    override fun showSelectPersonDialog(contextPersons: List<ContextPerson>) {
        val dialog = SelectPersonBottomSheetDialogFragment.getInstance(contextPersons, this)
        dialog.show(supportFragmentManager, "SelectPersonBottomSheetDialogFragment")
        Log.logScreen(dialog, this)
    }

    private fun logNavigationDestinationSelected(destination: NavDestination){
        // Only the five top-level destinations map to a button label; any other destination gives
        // an empty label and nothing is logged.
        val label = when (destination.id) {
            R.id.feedFragment -> "ImportantButton"
            R.id.weeklyDayBookFragment -> "DaybookButton"
            R.id.gradesTabsFragment -> "GradesButton"
            R.id.chatsFragment -> "CommunicationButton"
            R.id.profileFragment -> "MenuButton"
            else -> ""
        }
        val fragment = supportFragmentManager.getCurrentNavigationFragment()
        if (label.isNotEmpty() && fragment is Log.MetricsScreen){
            Log.logViewActionManual(fragment, this, "Button", label)
        }
    }

    /**
     * Maps indices 0 to 4 to the bottom graph ids and throws for anything else. The badge is
     * visible only for a count above 0, and null also clears the stored number. For example, 5
     * shows "5", while 0 hides the badge but keeps 0 as its number.
     */
    private fun markBottomMenuItem(number: Int?, itemIndex: Int) {
        val itemId = when (itemIndex) {
            0 -> R.id.feed_navigation_graph
            1 -> R.id.communication_navigation_graph
            2 -> R.id.daybook_navigation_graph
            3 -> R.id.grades_navigation_graph
            4 -> R.id.profile_navigation_graph
            else -> throw Exception("markBottomMenuItem error $itemIndex")
        }
        viewBinding.bottomNavigation.getOrCreateBadge(itemId).also { item ->
            item.isVisible = (number ?: 0) > 0
            if (number == null) {
                item.clearNumber()
            } else {
                item.number = number
            }
            item.backgroundColor = getColor(R.color.dk_default_red)
            item.badgeTextColor = getColor(R.color.dk_white_const)
        }
    }

    fun openChatsScreen() {
        openMainScreen(R.id.action_global_communication_graph)
    }

    fun openChatScreen(jid: String) {
        MainNavigationGraphDirections.actionGlobalChatDetails(jid).let {
            navController.navigate(it)
        }
    }

    /**
     * A null date navigates without a date argument, leaving the destination's default in place.
     */
    fun openDayBookScreen(date: Long? = null) {
        MainNavigationGraphDirections.actionGlobalDaybookGraph().also { direction ->
            date?.let { direction.date = DateWrapper(it) }
            navController.navigate(direction)
        }
    }

    /**
     * The defaults open page 0 and pass period id 0.
     */
    fun openGradesScreen(gradesActiveFragmentIndex: Int = 0, periodId: Long = 0L) {
        MainNavigationGraphDirections.actionGlobalGradesGraph().also {
            it.activePage = ActivePageWrapper(gradesActiveFragmentIndex)
            it.periodId = periodId
            navController.navigate(it)
        }
    }

    fun openProfileScreen() {
        openMainScreen(R.id.action_global_profile_graph)
    }

    private fun openMainScreen(id: Int, args: Bundle = bundleOf()) {
        navController.navigate(id, args)
    }

    /**
     * With no account the whole task is closed, not just this activity.
     */
    override fun failToGetAccount(throwable: Throwable) {
        finishAffinity()
    }

    /**
     * Called once an account is available: the launching intent is handled first, then the user
     * context is requested.
     */
    override fun accountReceived(account: Account) {
        handleIntent(intent)
        presenter.requestUserContext()
    }

    override fun getContext() = this

    /**
     * Falls back to the generic string when the throwable carries no message.
     */
    override fun showError(throwable: Throwable) {
        Snackbar.make(
            viewBinding.root, throwable.message ?: getString(R.string.unknown_error),
            Snackbar.LENGTH_LONG
        )
            .show()
    }

    override fun onChangePersonAvatarClick(person: ContextPerson, view: View) {
        Log.logViewAction(this, view)
        person.userId?.let {
            pickUserAvatar(it)
        }
    }

    /**
     * If the system wants a rationale for either permission, the user is sent to the settings
     * dialog and no request is made. Otherwise both permissions are requested and the launcher
     * callback opens the cropper.
     */
    override fun pickUserAvatar(userId: Long) {
        destinationUserId = userId

        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )

        if (permissions.map {
                shouldShowRequestPermissionRationale(it)
            }.any { it } ) {
            showSettingsDialog(IPickFileHelper.openAppSettingsAction)
            return
        }

        requestPermissionLauncher.launch(permissions)
    }

    /**
     * The action receives getContext(), which is this activity.
     */
    private fun showSettingsDialog(positiveAction: (Context) -> Unit){
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.attention)
            .setMessage(R.string.permissions_requred_text)
            .setPositiveButton(R.string.open_settings) { _, _ ->
                positiveAction.invoke(context)
            }
            .show()
    }

    override fun displayProgress(visibility: Boolean) {
        viewBinding.progress.setVisibility(visibility)
    }

    override fun showFullScreenBanner(fullScreenBannerInfo: FullScreenBannerInfo) {
        MainNavigationGraphDirections.actionGlobalFullScreenBanner(fullScreenBannerInfo)
            .let {
                navController.navigate(it)
            }
    }

    /**
     * The upload is handed to UploadIntentService instead of being done here.
     */
    private fun uploadAvatar(resultUri: Uri, personId: Long) {
        UploadIntentService.uploadAvatar(this, resultUri, personId)
    }

    /**
     * Returns early below Android 13 or when already granted. When a rationale is due, the user is
     * sent to settings; otherwise the system prompt is shown.
     */
    override fun checkNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }

        val permission = Manifest.permission.POST_NOTIFICATIONS

        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return
        }

        if (shouldShowRequestPermissionRationale(permission)) {
            showNotificationRationaleDialog()
        } else {
            requestNotificationPermissionLauncher.launch(permission)
        }
    }

    private fun showNotificationRationaleDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.attention)
            .setMessage(R.string.permissions_requred_text)
            .setPositiveButton(R.string.open_settings) { _, _ ->
                packageName?.let { showSettingsScreen(it) }
            }
            .show()
    }

    /**
     * From Android 8 the app's notification settings page is opened; on older versions the app
     * details page is opened through a package: URI.
     */
    private fun showSettingsScreen(packageName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            }.also {
                startActivity(it)
            }
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.parse("package:${packageName}")
            }.also {
                startActivity(it)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // the VK and OK sign-ins and posts a share from the feed starts stop here
        if (!RatingShareHelper.handleActivityResult(requestCode, resultCode, data, this)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * When back is disabled this returns false and the stack is left alone; otherwise it returns
     * whether popBackStack removed an entry.
     */
    override fun onSupportNavigateUp(): Boolean {
        return if (backPressEnabled) {
            navController.popBackStack()
        } else false
    }

    /**
     * Back presses are swallowed entirely while the current destination disables them.
     */
    override fun onBackPressed() {
        if (backPressEnabled) {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only logs the new configuration; the activity handles the change without being recreated
        // for the changes declared in its manifest.
        android.util.Log.i("123123", newConfig.toString())
    }

}
