/*
 * Binds the fragment_ashyq_qr layout, whose ConstraintLayout root holds one required SurfaceView.
 * inflate feeds the inflated root to bind. bind finds cameraSurface by ID and stores the root
 * twice: as rootView behind getRoot and as rootReadQR.
 */
package ru.jaltatec.app.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jaltatec.app.R;

public final class FragmentAshyqQrBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SurfaceView cameraSurface;

  @NonNull
  public final ConstraintLayout rootReadQR;

  private FragmentAshyqQrBinding(@NonNull ConstraintLayout rootView,
      @NonNull SurfaceView cameraSurface, @NonNull ConstraintLayout rootReadQR) {
    this.rootView = rootView;
    this.cameraSurface = cameraSurface;
    this.rootReadQR = rootReadQR;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAshyqQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAshyqQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached to parent only after inflation, so bind always receives the layout's
    // own root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_ashyq_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAshyqQrBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cameraSurface;
      SurfaceView cameraSurface = ViewBindings.findChildViewById(rootView, id);
      // On this break, id is still R.id.cameraSurface, so the message names it and the root cast
      // below is never reached.
      if (cameraSurface == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      ConstraintLayout rootReadQR = (ConstraintLayout) rootView;

      return new FragmentAshyqQrBinding((ConstraintLayout) rootView, cameraSurface, rootReadQR);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
