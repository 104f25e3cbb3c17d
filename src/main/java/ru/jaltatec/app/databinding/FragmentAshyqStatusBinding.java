/*
 * Binds the fragment_ashyq_status layout to typed fields. inflate inflates it, and bind resolves
 * eight child views by ID: a background, a content container, a description, a progress bar, an
 * icon, qrButton and two value texts. The FrameLayout root is kept both as rootView, returned by
 * getRoot, and as rootAshyqStatus. bind either finds all eight children or throws a
 * NullPointerException naming the first missing one in field order.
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

import com.google.android.material.button.MaterialButton;

import ru.jaltatec.app.R;

public final class FragmentAshyqStatusBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final ConstraintLayout contentAshyqStatus;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ProgressBar fragmentProgress;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final MaterialButton qrButton;

  /**
   * This is the root view itself, not a separate child; it is identical to getRoot.
   */
  @NonNull
  public final FrameLayout rootAshyqStatus;

  @NonNull
  public final TextView statusValueText;

  @NonNull
  public final TextView timeText;

  /**
   * Private, so bind is the only way to build a binding, and it calls this only after every lookup
   * passed.
   */
  private FragmentAshyqStatusBinding(@NonNull FrameLayout rootView, @NonNull View backgroundView,
      @NonNull ConstraintLayout contentAshyqStatus, @NonNull TextView descriptionText,
      @NonNull ProgressBar fragmentProgress, @NonNull ImageView icon,
      @NonNull MaterialButton qrButton, @NonNull FrameLayout rootAshyqStatus,
      @NonNull TextView statusValueText, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.contentAshyqStatus = contentAshyqStatus;
    this.descriptionText = descriptionText;
    this.fragmentProgress = fragmentProgress;
    this.icon = icon;
    this.qrButton = qrButton;
    this.rootAshyqStatus = rootAshyqStatus;
    this.statusValueText = statusValueText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAshyqStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAshyqStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached to parent only after inflation, so the inflated view itself is bound.
    // With attachToParent true and a null parent, addView fails.
    View root = inflater.inflate(R.layout.fragment_ashyq_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAshyqStatusBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out with id set to that view's ID. Falling out of the block
    // therefore always means a missing view.
    missingId: {
      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.contentAshyqStatus;
      ConstraintLayout contentAshyqStatus = ViewBindings.findChildViewById(rootView, id);
      if (contentAshyqStatus == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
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

      id = R.id.qrButton;
      // A view under qrButton that is not a MaterialButton makes this assignment throw
      // ClassCastException, not take the null branch.
      MaterialButton qrButton = ViewBindings.findChildViewById(rootView, id);
      if (qrButton == null) {
        break missingId;
      }

      // The cast runs only after the first six children were found. A root that is not a
      // FrameLayout fails here with ClassCastException.
      FrameLayout rootAshyqStatus = (FrameLayout) rootView;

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

      return new FragmentAshyqStatusBinding((FrameLayout) rootView, backgroundView,
          contentAshyqStatus, descriptionText, fragmentProgress, icon, qrButton, rootAshyqStatus,
          statusValueText, timeText);
    }
    // The numeric ID is turned into its package:type/entry resource name so the message shows
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
