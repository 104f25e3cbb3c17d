/*
 * Binds the inflated item_stylable_text layout, whose root is a FrameLayout, to typed fields for
 * its divider and text views. The inflate overloads create the view and hand it to bind. bind
 * looks up both IDs and throws NullPointerException naming the first one that is absent.
 */
package ru.jaltatec.esiaauthorizator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.jaltatec.esiaauthorizator.R;

public final class ItemStylableTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView text;

  private ItemStylableTextBinding(@NonNull FrameLayout rootView, @NonNull View divider,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.divider = divider;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStylableTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStylableTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the view is attached separately when asked,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_stylable_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStylableTextBinding bind(@NonNull View rootView) {
    // Remembers the name of the view being looked up so a missing one can be reported.
    String missingId;
    // Lookups run in declaration order, so when both views are missing the message names divider,
    // because the throw reports the last name set before the break.
    missingId: {
      missingId = "divider";
      View divider = rootView.findViewById(R.id.divider);
      if (divider == null) {
        break missingId;
      }

      missingId = "text";
      TextView text = rootView.findViewById(R.id.text);
      if (text == null) {
        break missingId;
      }

      // This cast fails with ClassCastException when rootView is not a FrameLayout.
      return new ItemStylableTextBinding((FrameLayout) rootView, divider, text);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
