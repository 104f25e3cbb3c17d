/*
 * Holds typed references to the views of the fragment_feed layout, whose root is a MotionLayout.
 * The inflate overloads expand that layout and pass its root to bind, which looks up each required
 * child by id in a fixed order, wraps two included layouts in their own binding classes, and hands
 * everything to the private constructor. If any lookup fails, bind throws instead of returning a
 * partial object, so every public field of a returned instance is non-null. The references are
 * final and fixed at bind time, so later changes to the view tree are not reflected in them.
 */
package ru.jaltatec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Barrier;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

import ru.jaltatec.app.R;
import ru.jaltatec.app.core.views.MainSwipeRefreshLayout;

public final class FragmentFeedBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind passes the same cast rootView for this
   * field and for the public root field, so both always point to one object.
   */
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final FrameLayout avatarContainer;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final FrameLayout containerAshyq;

  @NonNull
  public final ShapeableImageView currentAvatarImageView;

  @NonNull
  public final RecyclerView feedRecyclerView;

  @NonNull
  public final ProgressBar fragmentProgress;

  @NonNull
  public final View insetDependentView;

  /**
   * A nested binding, not a plain view: bind finds the included layout's root by id and passes it
   * to ItemFeedHomeworkStateBinding.bind, so that layout's own children are reached through this
   * object.
   */
  @NonNull
  public final ItemFeedHomeworkStateBinding itemFeedHomeworkState;

  /**
   * Built the same way as itemFeedHomeworkState, from the view with id item_feed_schedule_state.
   */
  @NonNull
  public final ItemFeedScheduleStateBinding itemFeedScheduleState;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final View mask;

  @NonNull
  public final LinearLayout panelContainer;

  @NonNull
  public final Barrier personBarrier;

  @NonNull
  public final View personDivider;

  @NonNull
  public final TextView personNameTextView;

  @NonNull
  public final MaterialCardView personPanel;

  /**
   * Same MotionLayout as rootView, filled by casting the root rather than by a child lookup.
   */
  @NonNull
  public final MotionLayout root;

  @NonNull
  public final FrameLayout rwContainer;

  @NonNull
  public final View scheduleStateDivider;

  @NonNull
  public final ShapeableImageView secondAvatarImageView;

  @NonNull
  public final MaterialCardView statePanel;

  @NonNull
  public final MainSwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final ImageView whereChildImageView;

  @NonNull
  public final LinearLayout whereChildrenContainer;

  @NonNull
  public final TextView whereChildrenTextView;

  /**
   * Only bind calls this, and only after every lookup has succeeded; the constructor stores the
   * arguments as given and checks nothing itself.
   */
  private FragmentFeedBinding(@NonNull MotionLayout rootView, @NonNull FrameLayout avatarContainer,
      @NonNull Barrier barrier, @NonNull FrameLayout containerAshyq,
      @NonNull ShapeableImageView currentAvatarImageView, @NonNull RecyclerView feedRecyclerView,
      @NonNull ProgressBar fragmentProgress, @NonNull View insetDependentView,
      @NonNull ItemFeedHomeworkStateBinding itemFeedHomeworkState,
      @NonNull ItemFeedScheduleStateBinding itemFeedScheduleState, @NonNull MapView mapView,
      @NonNull View mask, @NonNull LinearLayout panelContainer, @NonNull Barrier personBarrier,
      @NonNull View personDivider, @NonNull TextView personNameTextView,
      @NonNull MaterialCardView personPanel, @NonNull MotionLayout root,
      @NonNull FrameLayout rwContainer, @NonNull View scheduleStateDivider,
      @NonNull ShapeableImageView secondAvatarImageView, @NonNull MaterialCardView statePanel,
      @NonNull MainSwipeRefreshLayout swipeRefreshLayout, @NonNull ImageView whereChildImageView,
      @NonNull LinearLayout whereChildrenContainer, @NonNull TextView whereChildrenTextView) {
    this.rootView = rootView;
    this.avatarContainer = avatarContainer;
    this.barrier = barrier;
    this.containerAshyq = containerAshyq;
    this.currentAvatarImageView = currentAvatarImageView;
    this.feedRecyclerView = feedRecyclerView;
    this.fragmentProgress = fragmentProgress;
    this.insetDependentView = insetDependentView;
    this.itemFeedHomeworkState = itemFeedHomeworkState;
    this.itemFeedScheduleState = itemFeedScheduleState;
    this.mapView = mapView;
    this.mask = mask;
    this.panelContainer = panelContainer;
    this.personBarrier = personBarrier;
    this.personDivider = personDivider;
    this.personNameTextView = personNameTextView;
    this.personPanel = personPanel;
    this.root = root;
    this.rwContainer = rwContainer;
    this.scheduleStateDivider = scheduleStateDivider;
    this.secondAvatarImageView = secondAvatarImageView;
    this.statePanel = statePanel;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.whereChildImageView = whereChildImageView;
    this.whereChildrenContainer = whereChildrenContainer;
    this.whereChildrenTextView = whereChildrenTextView;
  }

  /**
   * Returns rootView, the top of the inflated tree, as the same reference on every call.
   */
  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater cannot turn the root's layout_ attributes into LayoutParams; use
   * the three-argument form when the container is known.
   */
  @NonNull
  public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that parent only supplies LayoutParams and the call
    // returns the inflated root itself; with attach set to true the inflater would return the
    // parent instead, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.fragment_feed, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and parent must then be non-null or addView
      // throws NullPointerException before any binding is made.
      parent.addView(root);
    }
    // The view is already attached at this point when attachToParent was true, even if bind then
    // throws for a missing id.
    return bind(root);
  }

  @NonNull
  public static FragmentFeedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so when a lookup returns null and breaks out of this
    // labelled block, id still names the view that was missing for the report below.
    // findChildViewById searches only beneath rootView, not rootView itself. Its result is cast to
    // the declared type, so a view with the right id but a different class fails with
    // ClassCastException rather than the missing-view error.
    missingId: {
      id = R.id.avatarContainer;
      FrameLayout avatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (avatarContainer == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.containerAshyq;
      FrameLayout containerAshyq = ViewBindings.findChildViewById(rootView, id);
      if (containerAshyq == null) {
        break missingId;
      }

      id = R.id.currentAvatarImageView;
      ShapeableImageView currentAvatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (currentAvatarImageView == null) {
        break missingId;
      }

      id = R.id.feedRecyclerView;
      RecyclerView feedRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (feedRecyclerView == null) {
        break missingId;
      }

      id = R.id.fragmentProgress;
      ProgressBar fragmentProgress = ViewBindings.findChildViewById(rootView, id);
      if (fragmentProgress == null) {
        break missingId;
      }

      id = R.id.insetDependentView;
      View insetDependentView = ViewBindings.findChildViewById(rootView, id);
      if (insetDependentView == null) {
        break missingId;
      }

      id = R.id.item_feed_homework_state;
      View itemFeedHomeworkState = ViewBindings.findChildViewById(rootView, id);
      if (itemFeedHomeworkState == null) {
        break missingId;
      }
      // The include is bound only after its null check; the nested bind receives the included
      // layout's root and may throw on its own if that layout lacks views it requires.
      ItemFeedHomeworkStateBinding binding_itemFeedHomeworkState = ItemFeedHomeworkStateBinding.bind(itemFeedHomeworkState);

      id = R.id.item_feed_schedule_state;
      View itemFeedScheduleState = ViewBindings.findChildViewById(rootView, id);
      if (itemFeedScheduleState == null) {
        break missingId;
      }
      ItemFeedScheduleStateBinding binding_itemFeedScheduleState = ItemFeedScheduleStateBinding.bind(itemFeedScheduleState);

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.mask;
      View mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.panelContainer;
      LinearLayout panelContainer = ViewBindings.findChildViewById(rootView, id);
      if (panelContainer == null) {
        break missingId;
      }

      id = R.id.personBarrier;
      Barrier personBarrier = ViewBindings.findChildViewById(rootView, id);
      if (personBarrier == null) {
        break missingId;
      }

      id = R.id.personDivider;
      View personDivider = ViewBindings.findChildViewById(rootView, id);
      if (personDivider == null) {
        break missingId;
      }

      id = R.id.personNameTextView;
      TextView personNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (personNameTextView == null) {
        break missingId;
      }

      id = R.id.personPanel;
      MaterialCardView personPanel = ViewBindings.findChildViewById(rootView, id);
      if (personPanel == null) {
        break missingId;
      }

      // The root is cast, not looked up; if rootView is not a MotionLayout this throws
      // ClassCastException here, before the lookups that follow have run.
      MotionLayout root = (MotionLayout) rootView;

      id = R.id.rwContainer;
      FrameLayout rwContainer = ViewBindings.findChildViewById(rootView, id);
      if (rwContainer == null) {
        break missingId;
      }

      id = R.id.scheduleStateDivider;
      View scheduleStateDivider = ViewBindings.findChildViewById(rootView, id);
      if (scheduleStateDivider == null) {
        break missingId;
      }

      id = R.id.secondAvatarImageView;
      ShapeableImageView secondAvatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (secondAvatarImageView == null) {
        break missingId;
      }

      id = R.id.statePanel;
      MaterialCardView statePanel = ViewBindings.findChildViewById(rootView, id);
      if (statePanel == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      MainSwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.whereChildImageView;
      ImageView whereChildImageView = ViewBindings.findChildViewById(rootView, id);
      if (whereChildImageView == null) {
        break missingId;
      }

      id = R.id.whereChildrenContainer;
      LinearLayout whereChildrenContainer = ViewBindings.findChildViewById(rootView, id);
      if (whereChildrenContainer == null) {
        break missingId;
      }

      id = R.id.whereChildrenTextView;
      TextView whereChildrenTextView = ViewBindings.findChildViewById(rootView, id);
      if (whereChildrenTextView == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded; rootView is passed twice, once for the
      // private rootView and once, as root, for the public field.
      return new FragmentFeedBinding((MotionLayout) rootView, avatarContainer, barrier,
          containerAshyq, currentAvatarImageView, feedRecyclerView, fragmentProgress,
          insetDependentView, binding_itemFeedHomeworkState, binding_itemFeedScheduleState, mapView,
          mask, panelContainer, personBarrier, personDivider, personNameTextView, personPanel, root,
          rwContainer, scheduleStateDivider, secondAvatarImageView, statePanel, swipeRefreshLayout,
          whereChildImageView, whereChildrenContainer, whereChildrenTextView);
    }
    // Only the first missing id in lookup order is reported. For example, if the layout has no
    // mapView but does have every earlier id, the break leaves id equal to R.id.mapView,
    // getResourceName turns it into a name of the form package:id/mapView, and the message ends
    // with that name. The failure surfaces as NullPointerException, not as a resource exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
