/*
 * Binds the fragment_ashyq_snils layout to typed fields. inflate loads the layout and hands its
 * ConstraintLayout root to bind. bind finds six children by ID: a progress bar, politicsLink,
 * saveSnilsButton, snilsEditText and two more texts. They go with the root to the private
 * constructor. A missing child ends bind with a NullPointerException naming its ID, so a returned
 * binding holds all seven views. rootAshyqSnils and rootView are the same object.
 */
package ru.jaltatec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.jaltatec.app.R;

public final class FragmentAshyqSnilsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar fragmentProgress;

  @NonNull
  public final TextView politicsLink;

  @NonNull
  public final ConstraintLayout rootAshyqSnils;

  /**
   * The lookup's generic return is cast unchecked. If the view under saveSnilsButton is not a
   * MaterialButton, the assignment in bind throws ClassCastException rather than yielding null.
   */
  @NonNull
  public final MaterialButton saveSnilsButton;

  @NonNull
  public final EditText snilsEditText;

  @NonNull
  public final TextView tittleText;

  @NonNull
  public final TextView warningText;

  private FragmentAshyqSnilsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar fragmentProgress, @NonNull TextView politicsLink,
      @NonNull ConstraintLayout rootAshyqSnils, @NonNull MaterialButton saveSnilsButton,
      @NonNull EditText snilsEditText, @NonNull TextView tittleText,
      @NonNull TextView warningText) {
    this.rootView = rootView;
    this.fragmentProgress = fragmentProgress;
    this.politicsLink = politicsLink;
    this.rootAshyqSnils = rootAshyqSnils;
    this.saveSnilsButton = saveSnilsButton;
    this.snilsEditText = snilsEditText;
    this.tittleText = tittleText;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAshyqSnilsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAshyqSnilsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching, then calling addView, keeps the bound root as the inflated
    // view. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_ashyq_snils, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAshyqSnilsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.fragmentProgress;
      ProgressBar fragmentProgress = ViewBindings.findChildViewById(rootView, id);
      if (fragmentProgress == null) {
        break missingId;
      }

      id = R.id.politicsLink;
      TextView politicsLink = ViewBindings.findChildViewById(rootView, id);
      if (politicsLink == null) {
        break missingId;
      }

      // The root cast comes after the fragmentProgress and politicsLink lookups. A
      // non-ConstraintLayout root throws ClassCastException here only if both were found.
      ConstraintLayout rootAshyqSnils = (ConstraintLayout) rootView;

      id = R.id.saveSnilsButton;
      MaterialButton saveSnilsButton = ViewBindings.findChildViewById(rootView, id);
      if (saveSnilsButton == null) {
        break missingId;
      }

      id = R.id.snilsEditText;
      EditText snilsEditText = ViewBindings.findChildViewById(rootView, id);
      if (snilsEditText == null) {
        break missingId;
      }

      id = R.id.tittleText;
      TextView tittleText = ViewBindings.findChildViewById(rootView, id);
      if (tittleText == null) {
        break missingId;
      }

      id = R.id.warningText;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      return new FragmentAshyqSnilsBinding((ConstraintLayout) rootView, fragmentProgress,
          politicsLink, rootAshyqSnils, saveSnilsButton, snilsEditText, tittleText, warningText);
    }
    // For example, if only warningText is absent, the message is the fixed prefix followed by a
    // resource name ending in id/warningText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
