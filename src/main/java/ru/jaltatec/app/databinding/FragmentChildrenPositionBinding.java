/*
 * Binds the fragment_children_position layout, with a ConstraintLayout root, to typed fields.
 * inflate loads the layout and calls bind, which resolves fourteen views by ID in field order.
 * Thirteen are stored directly. The view under bottomSh is wrapped in a nested BottomSheetBinding,
 * reached through its own fields. childrenPositionFragmentRoot and rootView are the same object,
 * and a missing view ends bind with a NullPointerException naming its ID.
 */
package ru.jaltatec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.google.android.material.appbar.AppBarLayout;
import com.yandex.mobile.ads.banner.BannerAdView;

import ru.jaltatec.app.R;

public final class FragmentChildrenPositionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addImageView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final BannerAdView bannerView;

  /**
   * A nested binding built by BottomSheetBinding.bind from the view found under R.id.bottomSh, not
   * the view itself.
   */
  @NonNull
  public final BottomSheetBinding bottomSh;

  @NonNull
  public final ConstraintLayout childrenPositionFragmentRoot;

  @NonNull
  public final Toolbar childrenPositionToolbar;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView decImageView;

  @NonNull
  public final ImageView incImageView;

  /**
   * This binding only holds the MapView reference. Forwarding the lifecycle calls a MapView needs
   * is left to the code that uses the binding.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final ImageView myPositionImageView;

  @NonNull
  public final ImageView openPersonImageView;

  @NonNull
  public final RecyclerView personRecyclerView;

  @NonNull
  public final ProgressBar progress;

  /**
   * A CoordinatorLayout child found under R.id.root. It is distinct from rootView and from
   * getRoot.
   */
  @NonNull
  public final CoordinatorLayout root;

  private FragmentChildrenPositionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addImageView, @NonNull AppBarLayout appBar,
      @NonNull BannerAdView bannerView, @NonNull BottomSheetBinding bottomSh,
      @NonNull ConstraintLayout childrenPositionFragmentRoot,
      @NonNull Toolbar childrenPositionToolbar, @NonNull FrameLayout container,
      @NonNull ImageView decImageView, @NonNull ImageView incImageView, @NonNull MapView map,
      @NonNull ImageView myPositionImageView, @NonNull ImageView openPersonImageView,
      @NonNull RecyclerView personRecyclerView, @NonNull ProgressBar progress,
      @NonNull CoordinatorLayout root) {
    this.rootView = rootView;
    this.addImageView = addImageView;
    this.appBar = appBar;
    this.bannerView = bannerView;
    this.bottomSh = bottomSh;
    this.childrenPositionFragmentRoot = childrenPositionFragmentRoot;
    this.childrenPositionToolbar = childrenPositionToolbar;
    this.container = container;
    this.decImageView = decImageView;
    this.incImageView = incImageView;
    this.map = map;
    this.myPositionImageView = myPositionImageView;
    this.openPersonImageView = openPersonImageView;
    this.personRecyclerView = personRecyclerView;
    this.progress = progress;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChildrenPositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChildrenPositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching after inflation means bind receives the inflated ConstraintLayout, not the parent.
    // A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_children_position, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChildrenPositionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out with id holding that view's ID. Returning from inside the block
    // is the only success path.
    missingId: {
      id = R.id.addImageView;
      ImageView addImageView = ViewBindings.findChildViewById(rootView, id);
      if (addImageView == null) {
        break missingId;
      }

      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // The resource ID is banner_view although the field is bannerView, so a missing banner is
      // reported as id/banner_view.
      id = R.id.banner_view;
      BannerAdView bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.bottomSh;
      // Looked up as a plain View because only its nested binding is kept.
      View bottomSh = ViewBindings.findChildViewById(rootView, id);
      if (bottomSh == null) {
        break missingId;
      }
      // The nested binding is built before the remaining IDs are checked. If a later view is
      // missing, it is discarded along with everything else.
      BottomSheetBinding bindingBottomSh = BottomSheetBinding.bind(bottomSh);

      // The cast runs after four lookups. A root that is not a ConstraintLayout throws
      // ClassCastException here only if those four were found.
      ConstraintLayout childrenPositionFragmentRoot = (ConstraintLayout) rootView;

      id = R.id.childrenPositionToolbar;
      Toolbar childrenPositionToolbar = ViewBindings.findChildViewById(rootView, id);
      if (childrenPositionToolbar == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.decImageView;
      ImageView decImageView = ViewBindings.findChildViewById(rootView, id);
      if (decImageView == null) {
        break missingId;
      }

      id = R.id.incImageView;
      ImageView incImageView = ViewBindings.findChildViewById(rootView, id);
      if (incImageView == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.myPositionImageView;
      ImageView myPositionImageView = ViewBindings.findChildViewById(rootView, id);
      if (myPositionImageView == null) {
        break missingId;
      }

      id = R.id.openPersonImageView;
      ImageView openPersonImageView = ViewBindings.findChildViewById(rootView, id);
      if (openPersonImageView == null) {
        break missingId;
      }

      id = R.id.personRecyclerView;
      RecyclerView personRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (personRecyclerView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.root;
      CoordinatorLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      return new FragmentChildrenPositionBinding((ConstraintLayout) rootView, addImageView, appBar,
          bannerView, bindingBottomSh, childrenPositionFragmentRoot, childrenPositionToolbar,
          container, decImageView, incImageView, map, myPositionImageView, openPersonImageView,
          personRecyclerView, progress, root);
    }
    // getResourceName gives the full package:type/entry name of the failed ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
