/*
 * Binds the mark details screen header: a date line, subject, work type, a background picked from
 * the first mark, a knowledge area image and an optional promotional push widget. applyData is the
 * entry point. It fills the fixed fields, then calls bindSubject and bindWorkType only when those
 * parts of the response exist, and showSellingPush only when the response carries a push widget.
 * Every user action goes to the ClickListener given in the constructor. showSellingPush either
 * runs a chained animation that reveals the widget in two stages or sets the final state at once;
 * both paths then post a minimum height for pushContainer once layout has measured the widget.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import androidx.core.animation.doOnStart
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import ru.jaltatec.app.R
import ru.jaltatec.app.core.doOnApplyWindowInsets
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.toPx
import ru.jaltatec.app.core.networking.markDetailsScreen.MarkDetailsPushWidget
import ru.jaltatec.app.core.networking.markDetailsScreen.MarkDetailsResponse
import ru.jaltatec.app.core.networking.models.Subject
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.KnowledgeAreaImageFactory
import ru.jaltatec.app.core.utils.MarkBackgroundFactory
import ru.jaltatec.app.databinding.ItemMarkDetailsHeaderBinding
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsHeaderItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

/**
 * Keeps one binding for its whole life; each applyData call rewrites texts, listeners and widget
 * visibility from the given item, so the same holder can be bound again to another item.
 */
class MarkDetailsHeaderViewHolder(
    val viewBinding: ItemMarkDetailsHeaderBinding,
    val clickListener: ClickListener
) : FeedItemHolder<MarkDetailsHeaderItem>(viewBinding.root) {
    /**
     * Every field of the item is read through safe calls, so a null item or response still binds:
     * the date line takes the usual-mark format, and the background and image factories receive
     * null.
     */
    override fun applyData(data: MarkDetailsHeaderItem?, paid: Boolean) {
        // Keep the header below the status bar
        viewBinding.markDetailsHeaderRoot.doOnApplyWindowInsets { view, insets, initialPadding ->
            view.updatePadding(top = initialPadding.top + insets.systemWindowInsetTop)
        }
        viewBinding.closeIcon.setOnClickListener {
            clickListener.onCloseIconClick()
        }

        // A final mark shows a fixed uppercased caption with no date; any other case, including a
        // missing markDetails, puts the response date, formatted with the pattern d MMM, EEEE,
        // into the usual-mark string.
        viewBinding.dateTextView.text = if (data?.response?.markDetails?.isFinal() == true)
            viewBinding.root.context.getString(R.string.mark_details_date_text__format_for_final_mark)
                .uppercase()
        else
            viewBinding.root.context.getString(
                R.string.mark_details_date_text__format_for_usual_mark,
                DateFormat.dateFromTimestamp(data?.response?.date, "d MMM, EEEE")
            )
                .uppercase()

        data?.response?.subject?.let { subject ->
            bindSubject(subject)
        }

        data?.response?.let { markDetailsResponse ->
            bindWorkType(markDetailsResponse)
        }

        viewBinding.markDetailsHeaderRoot.background = MarkBackgroundFactory.getMarkBackground(
            viewBinding.root.context, data?.response?.markDetails?.firstMark, withCorners = false
        )
        viewBinding.knowledgeAreaImage.setImageResource(
            KnowledgeAreaImageFactory.getKnowledgeAreaRes(
                data?.response?.subject
            )
        )
        viewBinding.wantPushButton.setOnClickListener {
            clickListener.onWantPushButtonClick()
        }
        viewBinding.plugPushTextView.setOnClickListener {
            clickListener.onPlugPushClick()
        }

        // The selling widget is shown only when the response carries a pushWidget; otherwise it
        // is hidden again.
        data?.response?.pushWidget?.let { pushWidget ->
            data?.let { markDetailsHeaderItem ->
                showSellingPush(pushWidget, markDetailsHeaderItem.animatePushWidget)
            }
        } ?: viewBinding.run {
            // This branch runs only when the chain to pushWidget is null, because the let above
            // yields Unit otherwise; hiding all three containers keeps a holder that showed the
            // widget for an earlier item from still showing it.
            pushContentContainer.setVisibility(false)
            pushContainer.setVisibility(false)
            plugPushGroup.setVisibility(false)
        }
    }

    /**
     * For a final mark the text is the localized period name with its number, put into a format
     * string; otherwise it is markTypeText, and a null there leaves the view empty.
     */
    private fun bindWorkType(markDetails: MarkDetailsResponse) {
        viewBinding.workType.text = if (markDetails.markDetails?.isFinal() == true) {
            viewBinding.root.context.getString(
                R.string.mark_details_final_worktype_text,
                viewBinding.root.context?.let { markDetails.period?.getLocalizedNameWithNumber(it) }
            )
        } else {
            markDetails.markDetails?.markTypeText
        }
    }

    /**
     * The click listener is attached whether or not the subject is restricted, and it passes the
     * subject view itself along with the subject.
     */
    private fun bindSubject(subject: Subject) {
        viewBinding.subjectTextView.setOnClickListener {
            clickListener.onSubjectClick(subject, viewBinding.subjectTextView)
        }

        viewBinding.subjectTextView.text =
            if (!subject.contentRestricted())
                subject.name
            else
                viewBinding.root.context.getString(R.string.subject_available_in_pro_or_site)

        // The two icons never appear together: a restricted subject gets only a lock at the start,
        // tinted dk_white_const, and an unrestricted one gets only an arrow at the end. Passing
        // null for a side clears any drawable an earlier bind left there.
        val subjectNameLockIconDrawable = if (subject.contentRestricted()) {
            ContextCompat.getDrawable(viewBinding.root.context, R.drawable.ic_lock_18dp)
        } else {
            null
        }
        subjectNameLockIconDrawable?.setTint(
            ContextCompat.getColor(
                viewBinding.root.context,
                R.color.dk_white_const
            )
        )
        val subjectNameArrowRight = if (!subject.contentRestricted()) {
            ContextCompat.getDrawable(viewBinding.root.context, R.drawable.ic_arrow_right_16)
        } else {
            null
        }
        viewBinding.subjectTextView.setCompoundDrawablesWithIntrinsicBounds(
            subjectNameLockIconDrawable,
            null,
            subjectNameArrowRight,
            null
        )
    }


    private fun showSellingPush(pushWidget: MarkDetailsPushWidget, animate: Boolean) {
        // Fires on every call, that is on every bind whose response has a widget, before any view
        // is changed and whether or not the reveal is animated.
        clickListener.onSellingPushShow()
        viewBinding.run {
            // Only the exact value Female selects the female string; any other value, or a missing
            // personInfo, selects the male one.
            personNewMarkTextView.text =
                if (pushWidget.personInfo?.sex == "Female") {
                    root.context.getString(
                        R.string.female_got_new_mark,
                        pushWidget.personInfo?.firstName
                    )
                } else {
                    root.context.getString(
                        R.string.male_got_new_mark,
                        pushWidget.personInfo?.firstName
                    )
                }

            val plugPushTextModification = SpannableStringBuilder()
            plugPushTextModification.append(root.context.getString(R.string.connect))
            val boldSection = StyleSpan(Typeface.BOLD)

            // boldStart and urlStart are both taken after the first piece and before the second,
            // so the bold and blue spans cover the same range: with an 8-char first piece and an
            // 18-char second, both span [8, 26).
            val boldStart = plugPushTextModification.length
            val urlSection =
                ForegroundColorSpan(ContextCompat.getColor(root.context, R.color.dk_default_blue))
            val urlStart = plugPushTextModification.length

            plugPushTextModification.append(root.context.getString(R.string.the_push_notifications))
            plugPushTextModification.setSpan(
                urlSection,
                urlStart,
                plugPushTextModification.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            plugPushTextModification.setSpan(
                boldSection,
                boldStart,
                plugPushTextModification.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // Both spans end exclusively at the length before this append, so this trailing text
            // stays plain.
            plugPushTextModification.append(root.context.getString(R.string.to_getting_about_mark))
            plugPushTextView.text = plugPushTextModification

            val titleTextModifications = SpannableStringBuilder()
            val blueSection =
                ForegroundColorSpan(ContextCompat.getColor(root.context, R.color.dk_default_blue))
            // The title has two coloured runs, the app name with a trailing space in blue and then
            // the now text in grey; each span starts where the previous append ended.
            var startSection = titleTextModifications.length
            titleTextModifications.append(root.context.getString(R.string.app_name) + " ")
            titleTextModifications.setSpan(
                blueSection,
                startSection,
                titleTextModifications.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            startSection = titleTextModifications.length
            val greySection =
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        root.context,
                        R.color.dk_light_text
                    )
                )
            titleTextModifications.append(root.context.getString(R.string.now))
            titleTextModifications.setSpan(
                greySection,
                startSection,
                titleTextModifications.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            titleTextView.text = titleTextModifications

            if (animate) {
                val container = pushContentContainer
                // Given a single value, the animator starts from whatever translationY the
                // container has when the set begins and moves it to 0.
                val pushContainerTranslationAnimator =
                    ObjectAnimator.ofFloat(container, "translationY", 0f)
                val pushContainerScaleAnimator =
                    ObjectAnimator.ofFloat(pushContentContainer, "scaleX", 0.75f, 1f)

                val pushContainerAnimatorSet = AnimatorSet()
                pushContainerAnimatorSet.playTogether(
                    pushContainerTranslationAnimator,
                    pushContainerScaleAnimator
                )
                // The views become visible only when this set starts, so they stay hidden through
                // the outer 500 ms delay.
                pushContainerAnimatorSet.doOnStart {
                    container.isVisible = true
                    viewBinding.pushContainer.isVisible = true
                }
                pushContainerAnimatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    // Heights are read inside post so they come from a layout pass after the views
                    // became visible; with a 120 px content container, a 300 px header root and
                    // toPx(8) giving 24, the minimum height becomes 444 px.
                    override fun onAnimationEnd(animation: Animator) {
                        viewBinding.run {
                            pushContainer.post {
                                pushContainer.minimumHeight =
                                    pushContentContainer.height + markDetailsHeaderRoot.height + toPx(8)
                            }
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                pushContainerAnimatorSet.duration = 500
                pushContainerAnimatorSet.interpolator = AccelerateInterpolator()

                val upArrowScaleYAnimator =
                    ObjectAnimator.ofFloat(upArrowImageView, "scaleY", 0f, 1f)
                val upArrowScaleXAnimator =
                    ObjectAnimator.ofFloat(upArrowImageView, "scaleX", 0f, 1f)
                val plugPushTextAlphaAnimator =
                    ObjectAnimator.ofFloat(plugPushTextView, "alpha", 0f, 1f)
                val buttonAlphaAnimator = ObjectAnimator.ofFloat(wantPushButton, "alpha", 0f, 1f)

                val plugPushImagesAnimatorSet = AnimatorSet()
                plugPushImagesAnimatorSet.playTogether(
                    upArrowScaleYAnimator,
                    upArrowScaleXAnimator,
                    plugPushTextAlphaAnimator,
                    buttonAlphaAnimator
                )
                plugPushImagesAnimatorSet.doOnStart {
                    viewBinding.plugPushGroup.isVisible = true
                }
                plugPushImagesAnimatorSet.duration = 300
                // In the sequence this delay counts from the end of the container set. Timeline:
                // 500 ms outer delay, 500 ms container, 600 ms gap, 300 ms for the arrow, text and
                // button, so the reveal ends about 1900 ms after start.
                plugPushImagesAnimatorSet.startDelay = 600
                // This interpolator briefly goes below the start value and past the end value, so
                // the arrow scale dips and overshoots before it settles at 1.
                plugPushImagesAnimatorSet.interpolator = AnticipateOvershootInterpolator()

                val pushAnimatorSet = AnimatorSet()
                pushAnimatorSet.playSequentially(pushContainerAnimatorSet, plugPushImagesAnimatorSet)
                pushAnimatorSet.startDelay = 500
                pushAnimatorSet.start()
            } else {
                // Without animation, every animated property is set straight to the value the
                // animations end on, so both paths leave the widget in the same state.
                pushContentContainer.setVisibility(true)
                pushContainer.setVisibility(true)
                plugPushGroup.setVisibility(true)

                pushContentContainer.translationY = 0f
                upArrowImageView.scaleX = 1f
                upArrowImageView.scaleY = 1f
                plugPushTextView.alpha = 1f
                wantPushButton.alpha = 1f

                // Same deferred minimum height as at the end of the animation, posted here right
                // after the views are made visible.
                pushContainer.post {
                    pushContainer.minimumHeight =
                        pushContentContainer.height + markDetailsHeaderRoot.height + toPx(8)
                }
            }
        }
    }

    /**
     * Receives every action from this holder; the subject callback also gets the tapped view, and
     * onSellingPushShow is called each time the widget is bound, before it appears.
     */
    interface ClickListener : FeedItemClickListener {
        fun onCloseIconClick()
        fun onSubjectClick(subject: Subject, view: View)
        fun onSellingPushShow()
        fun onWantPushButtonClick()
        fun onPlugPushClick()
    }
}
