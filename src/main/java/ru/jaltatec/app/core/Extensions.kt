package ru.jaltatec.app.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.XmlResourceParser
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.android.billingclient.api.ProductDetails
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.CoroutineScope
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.xmlpull.v1.XmlPullParser

/** Milliseconds to seconds. */
fun Long.toSec(): Long = TimeUnit.MILLISECONDS.toSeconds(this)

/** Shows the view, or hides it with the given visibility (GONE by default). */
fun View.setVisibility(visible: Boolean, hiddenState: Int = View.GONE) {
    visibility = if (visible) View.VISIBLE else hiddenState
}

/** The language tags of res/xml/locale_config. */
fun XmlResourceParser.fetchSupportedLanguages(): List<String> {
    val languages = mutableListOf<String>()
    while (next() != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG && name == "locale") {
            getAttributeValue("http://schemas.android.com/apk/res/android", "name")?.let { languages.add(it) }
        }
    }
    close()
    return languages
}

/** "ru" -> "ru-RU", "kk" -> "kk-KZ": the backend's culture code of an app language. */
fun String.mapLanguageTagToBackendLocaleTag(): String = when (this) {
    "ru" -> "ru-RU"
    "kk" -> "kk-KZ"
    "uz" -> "uz-Latn-UZ"
    else -> this
}

@Suppress("DEPRECATION")
fun Context.updateResourcesLocale(locale: Locale) {
    val configuration = resources.configuration
    configuration.setLocale(locale)
    resources.updateConfiguration(configuration, resources.displayMetrics)
}

/** The fragment shown by the primary navigation host. */
fun FragmentManager.getCurrentNavigationFragment(): Fragment? =
    primaryNavigationFragment?.childFragmentManager?.fragments?.firstOrNull()

/** The app's page in the store, or in the browser when no store app is installed. */
fun Context.openAppPage(appId: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId")))
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appId")))
    }
}

/** Paddings and margins of a view before insets were applied. */
data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

/**
 * Calls block with the window insets each time they are applied, together with the view's own
 * padding and margins as they were at this call, so the block can add the insets to them.
 */
fun View.doOnApplyWindowInsets(block: (View, WindowInsetsCompat, InitialPadding, InitialPadding) -> Unit) {
    val padding = InitialPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    val margins = (layoutParams as? ViewGroup.MarginLayoutParams)
        ?.let { InitialPadding(it.leftMargin, it.topMargin, it.rightMargin, it.bottomMargin) }
        ?: InitialPadding(0, 0, 0, 0)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        block(view, insets, padding, margins)
        insets
    }
}

/** Opens the link in the browser (or the app that handles it); nothing happens when no app can. */
fun Context.openUrl(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}

/** The same, for callers that pass the context. */
@JvmName("openUrlIn")
fun openUrl(context: Context, url: String) = context.openUrl(url)

/** Navigates, or calls onError when the action is not there from the current destination (a second tap). */
fun safeNavigate(navController: NavController, directions: NavDirections, onError: () -> Unit) {
    try {
        navController.navigate(directions)
    } catch (e: IllegalArgumentException) {
        onError()
    }
}

/** The same, for a block that needs only the padding. */
fun View.doOnApplyWindowInsets(block: (View, WindowInsetsCompat, InitialPadding) -> Unit) =
    doOnApplyWindowInsets { view, insets, padding, _ -> block(view, insets, padding) }

/** A value made once for the fragment and kept across configuration changes (in the fragment's ViewModel). */
fun <T> Fragment.nonConfigurationInstance(producer: (CoroutineScope) -> T): Lazy<T> =
    NonConfigurationInstanceLazy(producer, viewModels<NonConfigurationInstanceHolder<T>>())

/** The first pricing phase of the product's first offer that costs something (a free trial comes before it). */
fun ProductDetails.getFirstPaidPhase(): ProductDetails.PricingPhase? =
    subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull { it.priceAmountMicros > 0 }

@JvmName("firstPaidPhaseOf")
fun getFirstPaidPhase(details: ProductDetails): ProductDetails.PricingPhase? = details.getFirstPaidPhase()

/** Dp to whole pixels. */
fun Int.toPx(): Int = Math.round(this * android.content.res.Resources.getSystem().displayMetrics.density)


/** How much of this view (in percent of its area) lies within the other view on screen; null when this has no area. */
fun View.getOverlapPercent(other: View): Int? {
    if (width == 0 || height == 0) return null
    val mine = android.graphics.Rect()
    val theirs = android.graphics.Rect()
    if (!getGlobalVisibleRect(mine) || !other.getGlobalVisibleRect(theirs) || !mine.intersect(theirs)) return 0
    return mine.width() * mine.height() * 100 / (width * height)
}

fun <T> Iterable<T>.sumByFloat(selector: (T) -> Float): Float = fold(0f) { sum, item -> sum + selector(item) }

/** The context of a binding's root view. */
val ViewBinding.context: Context
    get() = root.context

/** Whether this view (not yet added) still fits in the row's width left by the views already in it. */
fun View.canFitIntoContainer(container: android.widget.LinearLayout): Boolean {
    val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    fun View.usedWidth(): Int {
        measure(unspecified, unspecified)
        val params = layoutParams as? ViewGroup.MarginLayoutParams
        return measuredWidth + (params?.leftMargin ?: 0) + (params?.rightMargin ?: 0)
    }
    val used = (0 until container.childCount).sumOf { container.getChildAt(it).usedWidth() }
    return used + usedWidth() <= container.width - container.paddingLeft - container.paddingRight
}

/** The text, or the view hidden when there is none. */
fun android.widget.TextView.setTextOrHide(text: String?) {
    this.text = text
    setVisibility(!text.isNullOrEmpty())
}

/** Hides the soft keyboard opened for the view. */
fun android.app.Activity.hideKeyBoard(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/** The reactions popup's reactions, in the order of Likes.ReactionType (ReactionFactory picks them by position). */
fun Context.getReactionsConfig(): com.github.pgreze.reactions.ReactionsConfig =
    com.github.pgreze.reactions.ReactionsConfigBuilder(this)
        .withReactions(ru.jaltatec.app.core.networking.models.Likes.ReactionType.values()
            .map { ru.jaltatec.app.core.utils.ReactionFactory.getReactionImage(it) ?: 0 }.toIntArray())
        .build()
