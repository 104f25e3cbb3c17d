/*
 * Binds the inflated item_linked_user layout to typed fields, so callers can reach the divider,
 * avatar, inner root, school text and name text without repeated lookups. Both inflate overloads
 * end in bind. bind resolves each view by ID and builds the instance only when all five are found;
 * otherwise it throws an exception naming the first ID it could not find.
 */
package ru.jaltatec.esiaauthorizator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.jaltatec.esiaauthorizator.R;

public final class ItemLinkedUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView linkedUserAvatar;

  @NonNull
  public final ConstraintLayout linkedUserRoot;

  @NonNull
  public final TextView schoolInfo;

  @NonNull
  public final TextView userName;

  private ItemLinkedUserBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView linkedUserAvatar, @NonNull ConstraintLayout linkedUserRoot,
      @NonNull TextView schoolInfo, @NonNull TextView userName) {
    this.rootView = rootView;
    this.divider = divider;
    this.linkedUserAvatar = linkedUserAvatar;
    this.linkedUserRoot = linkedUserRoot;
    this.schoolInfo = schoolInfo;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view that bind received, cast to ConstraintLayout, so callers can add it to a
    // parent or set it as content.
    return rootView;
  }

  @NonNull
  public static ItemLinkedUserBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLinkedUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can build layout params from
    // it, and attaching happens separately below. Passing true for attachToParent therefore
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_linked_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLinkedUserBinding bind(@NonNull View rootView) {
    // Remembers the name of the view being looked up so a missing one can be reported.
    String missingId;
    // Each failed lookup breaks out of this labelled block, which skips the constructor and falls
    // through to the throw with the last name assigned. For example, if divider and
    // linkedUserAvatar are found but linkedUserRoot is not, the message ends in linkedUserRoot.
    missingId: {
      missingId = "divider";
      View divider = rootView.findViewById(R.id.divider);
      if (divider == null) {
        break missingId;
      }

      missingId = "linkedUserAvatar";
      ImageView linkedUserAvatar = rootView.findViewById(R.id.linkedUserAvatar);
      if (linkedUserAvatar == null) {
        break missingId;
      }

      missingId = "linkedUserRoot";
      ConstraintLayout linkedUserRoot = rootView.findViewById(R.id.linkedUserRoot);
      if (linkedUserRoot == null) {
        break missingId;
      }

      missingId = "schoolInfo";
      TextView schoolInfo = rootView.findViewById(R.id.schoolInfo);
      if (schoolInfo == null) {
        break missingId;
      }

      missingId = "userName";
      TextView userName = rootView.findViewById(R.id.userName);
      if (userName == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the given root is not a ConstraintLayout, even when
      // all five IDs were found.
      return new ItemLinkedUserBinding((ConstraintLayout) rootView, divider, linkedUserAvatar,
          linkedUserRoot, schoolInfo, userName);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
