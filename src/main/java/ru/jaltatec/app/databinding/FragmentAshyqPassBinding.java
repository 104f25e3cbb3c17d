/*
 * Binds the fragment_ashyq_pass layout to typed fields. inflate loads the layout and passes its
 * FrameLayout root to bind. bind finds sixteen child views by ID and hands them, with the root, to
 * the private constructor. A binding is returned only when every child was found; otherwise a
 * NullPointerException names the first missing ID. Callers bind once, read the public fields, and
 * put getRoot on screen.
 */
package ru.jaltatec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jaltatec.app.R;

public final class FragmentAshyqPassBinding implements ViewBinding {
  /**
   * Exposed through getRoot. It is the same object as rootAshyqPass.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final TextView binText;

  @NonNull
  public final TextView binValue;

  @NonNull
  public final ConstraintLayout contentAshyqPass;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final TextView entranceText;

  @NonNull
  public final TextView entranceValue;

  @NonNull
  public final ProgressBar fragmentProgress;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView innText;

  @NonNull
  public final TextView innValue;

  /**
   * Not looked up by ID: bind assigns the cast root itself here.
   */
  @NonNull
  public final FrameLayout rootAshyqPass;

  @NonNull
  public final TextView statusValueText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView timeValueText;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field of a returned binding is
   * null.
   */
  private FragmentAshyqPassBinding(@NonNull FrameLayout rootView, @NonNull View backgroundView,
      @NonNull TextView binText, @NonNull TextView binValue,
      @NonNull ConstraintLayout contentAshyqPass, @NonNull TextView descriptionText,
      @NonNull View divider1, @NonNull View divider2, @NonNull TextView entranceText,
      @NonNull TextView entranceValue, @NonNull ProgressBar fragmentProgress,
      @NonNull ImageView icon, @NonNull TextView innText, @NonNull TextView innValue,
      @NonNull FrameLayout rootAshyqPass, @NonNull TextView statusValueText,
      @NonNull TextView timeText, @NonNull TextView timeValueText) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.binText = binText;
    this.binValue = binValue;
    this.contentAshyqPass = contentAshyqPass;
    this.descriptionText = descriptionText;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.entranceText = entranceText;
    this.entranceValue = entranceValue;
    this.fragmentProgress = fragmentProgress;
    this.icon = icon;
    this.innText = innText;
    this.innValue = innValue;
    this.rootAshyqPass = rootAshyqPass;
    this.statusValueText = statusValueText;
    this.timeText = timeText;
    this.timeValueText = timeValueText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAshyqPassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAshyqPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the call returns the inflated view itself. attaching
    // it separately lets bind receive the layout's own root even when a parent is given.
    View root = inflater.inflate(R.layout.fragment_ashyq_pass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAshyqPassBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break leaves id holding the ID that just failed. The success path returns from inside the
    // block, so the code after it runs only on failure.
    missingId: {
      id = R.id.backgroundView;
      // A null result means no view with this ID exists under the root. Lookups run in field
      // order, so if both binText and icon are missing, the message names binText.
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.binText;
      TextView binText = ViewBindings.findChildViewById(rootView, id);
      if (binText == null) {
        break missingId;
      }

      id = R.id.binValue;
      TextView binValue = ViewBindings.findChildViewById(rootView, id);
      if (binValue == null) {
        break missingId;
      }

      id = R.id.contentAshyqPass;
      ConstraintLayout contentAshyqPass = ViewBindings.findChildViewById(rootView, id);
      if (contentAshyqPass == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.entranceText;
      TextView entranceText = ViewBindings.findChildViewById(rootView, id);
      if (entranceText == null) {
        break missingId;
      }

      id = R.id.entranceValue;
      TextView entranceValue = ViewBindings.findChildViewById(rootView, id);
      if (entranceValue == null) {
        break missingId;
      }

      id = R.id.fragmentProgress;
      ProgressBar fragmentProgress = ViewBindings.findChildViewById(rootView, id);
      if (fragmentProgress == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.innText;
      TextView innText = ViewBindings.findChildViewById(rootView, id);
      if (innText == null) {
        break missingId;
      }

      id = R.id.innValue;
      TextView innValue = ViewBindings.findChildViewById(rootView, id);
      if (innValue == null) {
        break missingId;
      }

      // This cast sits between the innValue and statusValueText lookups. A root that is not a
      // FrameLayout throws ClassCastException here, but only after the first thirteen children
      // were found; an earlier missing view is reported first.
      FrameLayout rootAshyqPass = (FrameLayout) rootView;

      id = R.id.statusValueText;
      TextView statusValueText = ViewBindings.findChildViewById(rootView, id);
      if (statusValueText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.timeValueText;
      TextView timeValueText = ViewBindings.findChildViewById(rootView, id);
      if (timeValueText == null) {
        break missingId;
      }

      return new FragmentAshyqPassBinding((FrameLayout) rootView, backgroundView, binText,
          binValue, contentAshyqPass, descriptionText, divider1, divider2, entranceText,
          entranceValue, fragmentProgress, icon, innText, innValue, rootAshyqPass,
          statusValueText, timeText, timeValueText);
    }
    // getResourceName turns the int ID into its full package:type/entry name. For example, a
    // missing timeValueText yields a message ending in id/timeValueText.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning a partial binding means callers get all views or none.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
