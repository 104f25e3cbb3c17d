/*
 * Drives the FAQ screen of the profile section and builds the support email sent from it. The
 * presenter loads the FAQ topics over the network and pushes the first topic into a
 * BehaviorSubject. Each topic pushed there is rendered as its question list plus a trailing
 * "didn't find an answer" item. The latest value of that subject also feeds the email subject and
 * the topic line of the email body. The body gathers device, time zone, user, person and
 * subscription details, so it is built inside a coroutine, where the suspending store query can
 * run.
 */
package ru.jaltatec.app.ui.main.sections.profile.faq.presenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.networking.models.TopicFAQ
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.networking.responses.FaqResponse
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.ui.main.sections.profile.faq.data.CustomQuestion
import ru.jaltatec.app.ui.main.sections.profile.faq.view.FaqItem
import ru.jaltatec.app.ui.main.sections.profile.faq.view.FaqView
import ru.jaltatec.app.ui.main.sections.profile.repositories.ProfileRemoteRepository

/**
 * The presenter reaches the screen only through getView(), so each view call is skipped when no
 * view is attached.
 */
class FaqPresenter(
    val remoteRepository: ProfileRemoteRepository,
    val retryManager: RetryManager,
    val settingsRepository: SettingsRepository,
    val subscriptionStateProvider: ISubscriptionStateProvider,
    val applicationContext: Context,
    val coroutineScope: CoroutineScope
) : BasePresenter<FaqView>() {

    /**
     * A BehaviorSubject keeps the last topic, which is read back synchronously through value and
     * replayed to any new subscriber.
     */
    val selectedTopicSubject: BehaviorSubject<TopicFAQ> = BehaviorSubject.create()

    /**
     * The FAQ request resolves asynchronously on the main thread, and the subject replays its
     * latest topic. Because of this, starting the request before subscribing does not lose the
     * first topic.
     */
    init {
        loadFaqList()
        observeSelectedTopicSubject()
    }

    private fun observeSelectedTopicSubject() {
        compositeDisposable.add(selectedTopicSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showSelectedTopic(it) }, { getView()?.showError(it) })
        )
    }

    /**
     * Predefined questions come first and the custom question is always last. With no questions
     * the list holds only the custom item. Without a view context the custom item is left out.
     */
    private fun showSelectedTopic(selectedTopic: TopicFAQ) {
        getView()?.showTopic(selectedTopic)

        val faqItems = mutableListOf<FaqItem>()

        //Заполняем готовыми вопросами
        if (selectedTopic.questions != null) {
            faqItems.addAll(selectedTopic.questions!!)
        }

        //Кастомный вопрос
        getView()?.getContext()?.getString(R.string.didnt_find_answer)?.let {
            faqItems.add(CustomQuestion(it))
        }

        //Обновляем список
        getView()?.showFaqList(faqItems)

    }

    /**
     * The request runs on the io scheduler and results are delivered on the main thread. The
     * progress indicator turns on at subscription, and doFinally turns it off on success, on the
     * final error or on disposal.
     */
    private fun loadFaqList() {
        compositeDisposable.add(remoteRepository
            .getFaqList()
            .subscribeOn(Schedulers.io())
            .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { getView()?.displayProgress(true) }
            .doFinally { getView()?.displayProgress(false) }
            .subscribe({ handleFaqResponse(it) }, { getView()?.showError(it) })
        )
    }

    /**
     * Only the first topic is selected automatically. A null or empty topic list leaves the screen
     * without a topic or list.
     */
    private fun handleFaqResponse(faqResponse: FaqResponse) {
        faqResponse.topics?.firstOrNull()?.let { onTopicChanged(it) }
    }

    /**
     * Topics cached by the repository are offered when present. Otherwise each title from the
     * default_topics resource becomes a topic with null questions. With one, showSelectedTopic
     * shows only the custom item.
     */
    fun onChangeTopicClick() {
        if (remoteRepository.getTopics().isNullOrEmpty()) {
            val defaultTopics = getView()?.getContext()?.resources?.getStringArray(R.array.default_topics)
            val defaultTopicFAQList = mutableListOf<TopicFAQ>()
            defaultTopics?.forEach {
                val topicFaq = TopicFAQ(it, null)
                defaultTopicFAQList.add(topicFaq)
            }
            getView()?.showTopicsDialog(defaultTopicFAQList)
        } else {
            getView()?.showTopicsDialog(remoteRepository.getTopics()!!)
        }
    }

    /**
     * Pushing into the subject triggers showSelectedTopic on the main thread, and it also changes
     * the topic named in any later email.
     */
    fun onTopicChanged(topic: TopicFAQ) {
        selectedTopicSubject.onNext(topic)
    }

    /**
     * Sections are appended in a fixed order after the user's text and the do-not-delete marker.
     * The function suspends because the store subscription lookup suspends.
     */
    private suspend fun getSupportEmailBody(problemDetails: Any) : String {
        val sb = StringBuilder()

        sb.append("Опишите проблему:\n${problemDetails}\n\n")
        sb.append(getView()?.getContext()?.getString(R.string.support_email_dont_delete_below) + "\n ")
        sb.append("\n")

        sb.append(getTopicInfo())
        sb.appendLine()

        sb.append(getDeviceInfo())
        sb.appendLine()

        sb.append(getTimeZoneInfo())
        sb.appendLine()

        sb.append(getAppInfo())
        sb.appendLine()

        sb.append(getUserInfo())
        sb.appendLine()

        sb.append(selectedPersonInfo())
        sb.appendLine()

        sb.append(otherPersonsInfo())
        sb.appendLine()

        sb.append(getSubscriptionInfo())
        sb.appendLine()

        sb.append(getStoreSubscriptionInfo())

        sb.append("\n\n").append(getServerSubscriptionInfo())

        return sb.toString()
    }

    private fun getTopicInfo(): String {
        // Before any topic is chosen, value is null and the line reads "null".
        return "Тема: МП ${selectedTopicSubject.value?.title}\n"
    }

    private fun getDeviceInfo(): String {
        val phoneManufacturer = Build.BRAND
        val phoneDeviceId = Build.DEVICE
        val phoneModel = Build.MODEL
        val phoneName = "$phoneManufacturer / $phoneDeviceId / $phoneModel"
        val versionName = Build.VERSION.CODENAME
        val releaseName = Build.VERSION.RELEASE
        val sdkInt = Build.VERSION.SDK_INT

        return "Phone: $phoneName\n OS: $versionName $releaseName $sdkInt\n"
    }

    /**
     * The time zone is reported in three ways: its display name in the default locale, the "z"
     * pattern output and the formatted current date.
     */
    private fun getTimeZoneInfo(): String {
        val calendar = Calendar.getInstance()
        val curTimeZone = calendar.timeZone.getDisplayName(Locale.getDefault())
        val zone = DateFormat
            .dateFromTimestamp(calendar.timeInMillis, "z")
        val timeInSec = calendar.timeInMillis / 1000
        val date = DateFormat
            .dateFromTimestamp(timeInSec, "yyyy-MM-dd HH:mm:ss")
        val timeZoneInfo = " TimeZoneInfo: $date, $curTimeZone, $zone"

        return timeZoneInfo
    }

    private fun getAppInfo(): String {
        val appName = getView()?.getContext()?.getString(R.string.app_name)
        val appInfo = "Application: $appName, 7.0.3 (110)\n"

        return appInfo
    }

    private fun getUserInfo(): String {

        val userId = settingsRepository.getUserContext().info?.userId
        val name = settingsRepository.getUserContext().info?.fullName
        val userInfo = "UserID: $userId\n Name: $name"

        return userInfo
    }

    /**
     * Every field comes from the person last selected in settings. If none is stored, each field
     * prints as null.
     */
    private fun selectedPersonInfo(): String {

        val name = settingsRepository.lastSelectedPerson()?.fullName
        val userId = settingsRepository.lastSelectedPerson()?.userId
        val groupId = settingsRepository.lastSelectedPerson()?.group?.id
        val schoolId = settingsRepository.lastSelectedPerson()?.school?.id

        val personInfo =
            "\nSelected person: $name" +
                    "\nUserId: $userId" +
                    "\nGroupID: $groupId" +
                    "\nSchoolID: $schoolId\n"

        return personInfo
    }

    /**
     * One block is added per context person in the stored order. A null list yields an empty
     * string.
     */
    private fun otherPersonsInfo(): String {
        val sb = StringBuilder()

        val contextPersons = settingsRepository.getUserContext().contextPersons

        contextPersons?.forEach {
            val personInfo = otherPersonInfo(it)
            sb.append(personInfo)
        }

        return sb.toString()
    }

    private fun otherPersonInfo(person: ContextPerson): String {
        val name = person.fullName
        val userId = person.userId
        val group = person.group?.id
        val schoolId = person.school?.id

        val personInfo =
            "\nOther person: $name" +
                    "\nUserId: $userId" +
                    "\nGroupID: $group" +
                    "\nSchoolID: $schoolId\n"

        return personInfo
    }

    private fun getSubscriptionInfo(): String {
        val context = getView()?.getContext()

        // A true payment state maps to the pro label and false maps to the base label. Without a
        // view context the label prints as null.
        val subscription = if (subscriptionStateProvider.getPaymentState()) context?.getString(R.string.subscription_pro)
        else context?.getString(R.string.subscription_base)

        val subsriptionInfo = "\nSubscription: $subscription\n"

        return subsriptionInfo
    }

    /**
     * Each purchase is written through its toString. The "no active subscriptions" text appears
     * only for a non-null empty list. A missing view or service leaves just the header.
     */
    private suspend fun getStoreSubscriptionInfo(): String {
        val sb = StringBuilder("StoreInfo:\n ")

        val purchases = getView()?.getSubsriptionService()?.getPurchasedSubscriptions()?.purchasesList
        purchases?.forEach {
            sb.append(it.toString())
        }

        if(purchases != null && purchases.isEmpty()) sb.append("Нет активных подписок")

        // Убираем токен покупки из текста
        val startToken = sb.indexOf("purchaseToken")
        val endToken = sb.indexOf(",", startToken)
        // The text from "purchaseToken" up to, but not including, the next comma is cut out. For
        // example, "purchaseToken: abc, orderId: 1" becomes ", orderId: 1". If either marker is
        // missing, nothing is removed.
        if(startToken >= 0 && startToken < endToken) sb.delete(startToken, endToken)

        return sb.toString()
    }

    private fun getServerSubscriptionInfo(): String {
        val serverSubInfo = settingsRepository.getSubscriptionInfo()

        return "BackendBilling: $serverSubInfo\n"
    }

    /**
     * The recipient and subject are resolved from the application context before launching, so
     * they do not depend on an attached view. The body is built inside the coroutine.
     */
    fun sendSupportEmail(text: String) {
        val emailTo = applicationContext.getString(R.string.support_email)
        // With no topic selected, the subject is formatted with an empty title.
        val topicTitle = selectedTopicSubject.value?.title ?: ""
        val topicEmailPart = applicationContext.getString(R.string.support_email_subject, topicTitle)

        coroutineScope.launch {
            // Each part is escaped with Uri.encode, so spaces, "&", "?" and newlines in the body
            // cannot split the mailto query.
            val mailtoEncoded = "mailto:${Uri.encode(emailTo)}" +
                    "?subject=${Uri.encode(topicEmailPart)}&body=" +
                    Uri.encode(getSupportEmailBody(text))

            Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse(mailtoEncoded)
                getView()?.getContext()?.startActivity(Intent.createChooser(this, topicEmailPart))
                // After the chooser opens, the view is told to close once it resumes.
                getView()?.setCloseOnResume(true)
            }
        }
    }
}
