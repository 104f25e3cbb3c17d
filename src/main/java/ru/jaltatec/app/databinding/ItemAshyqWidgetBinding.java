/*
 * Binds the views of the item_ashyq_widget layout to typed fields. The inflate methods load the
 * layout and pass its root to bind, which looks up each required child by id and throws with the
 * id's resource name when one is absent. The root is a MotionLayout and is also stored as
 * ashyqWidgetRoot, so that field and getRoot return the same view.
 */
package ru.jaltatec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jaltatec.app.R;

public final class ItemAshyqWidgetBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final MotionLayout ashyqWidgetRoot;

  @NonNull
  public final View backgroundImage;

  @NonNull
  public final ImageView crossImage;

  @NonNull
  public final ImageView qrImage;

  @NonNull
  public final TextView tittle;

  /**
   * Private, so the only instances are the ones bind builds after every child view has been found.
   */
  private ItemAshyqWidgetBinding(@NonNull MotionLayout rootView,
      @NonNull MotionLayout ashyqWidgetRoot, @NonNull View backgroundImage,
      @NonNull ImageView crossImage, @NonNull ImageView qrImage, @NonNull TextView tittle) {
    this.rootView = rootView;
    this.ashyqWidgetRoot = ashyqWidgetRoot;
    this.backgroundImage = backgroundImage;
    this.crossImage = crossImage;
    this.qrImage = qrImage;
    this.tittle = tittle;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAshyqWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAshyqWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout root rather than the
    // parent, which bind needs. When attachToParent is true, parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.item_ashyq_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAshyqWidgetBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id, so the error can name it.
    int id;
    missingId: {
      // The cast throws ClassCastException before any lookup if the root is not a MotionLayout.
      MotionLayout ashyqWidgetRoot = (MotionLayout) rootView;

      // Assigning id before each lookup leaves it naming the view that was missing. For example,
      // if crossImage is absent, id holds R.id.crossImage and the message names it.
      id = R.id.backgroundImage;
      View backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.crossImage;
      ImageView crossImage = ViewBindings.findChildViewById(rootView, id);
      if (crossImage == null) {
        break missingId;
      }

      id = R.id.qrImage;
      ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
      if (qrImage == null) {
        break missingId;
      }

      id = R.id.tittle;
      TextView tittle = ViewBindings.findChildViewById(rootView, id);
      if (tittle == null) {
        break missingId;
      }

      return new ItemAshyqWidgetBinding((MotionLayout) rootView, ashyqWidgetRoot,
          backgroundImage, crossImage, qrImage, tittle);
    }
    // Reached only through a break. getResourceName turns the integer id into a readable resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
