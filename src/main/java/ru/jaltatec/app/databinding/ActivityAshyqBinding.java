/*
 * Holds typed access to the activity_ashyq layout, whose root is the only bound view. inflate
 * loads the layout and hands the root to bind. bind casts the root to FrameLayout and stores that
 * one object as both rootView and containerAshyq.
 */
package ru.jaltatec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.jaltatec.app.R;

public final class ActivityAshyqBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerAshyq;

  private ActivityAshyqBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout containerAshyq) {
    this.rootView = rootView;
    this.containerAshyq = containerAshyq;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAshyqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAshyqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and calling addView afterwards means the inflated view, not the parent, is
    // what gets bound. parent still supplies layout params, and attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_ashyq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAshyqBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a FrameLayout, or this cast throws ClassCastException.
    FrameLayout containerAshyq = (FrameLayout) rootView;

    return new ActivityAshyqBinding((FrameLayout) rootView, containerAshyq);
  }
}
