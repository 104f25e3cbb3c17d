/*
 * Holds typed references to the views of the fragment_post_details layout, whose root is a
 * ConstraintLayout. Callers either inflate the layout through this class or pass an existing root
 * to bind; bind resolves every required child by id in a fixed order, and on success hands the
 * results to the private constructor. A layout that lacks any one of these ids makes bind throw,
 * so an instance exists only with all of its fields set. Layout helpers such as barriers and
 * guidelines are required just like visible views.
 */
package ru.jaltatec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.mobile.ads.banner.BannerAdView;

import ru.jaltatec.app.R;
import ru.jaltatec.app.core.views.MainSwipeRefreshLayout;
import ru.jaltatec.app.core.views.SendView;

public final class FragmentPostDetailsBinding implements ViewBinding {
  /**
   * Root returned by getRoot; it is also stored in postDetailsFragmentRoot, so the two fields
   * always refer to one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView attachmentCountTextView;

  @NonNull
  public final Barrier avatarBarrier;

  @NonNull
  public final ImageView avatarImageView;

  /**
   * Its id is banner_view while the field is named bannerView; bind looks it up by
   * R.id.banner_view, so renaming the id in the layout must be matched there.
   */
  @NonNull
  public final BannerAdView bannerView;

  @NonNull
  public final Barrier barrier2;

  @NonNull
  public final TextView bodyTextView;

  @NonNull
  public final SendView commentSendView;

  @NonNull
  public final ImageView contentImageView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout filesContainer;

  /**
   * Guidelines and barriers are still looked up and required; deleting one from the layout makes
   * every bind fail with the missing-view error.
   */
  @NonNull
  public final Guideline leftGiudLine;

  @NonNull
  public final Barrier likeAndCommentsBarrier;

  @NonNull
  public final TextView likeTextview;

  @NonNull
  public final TextView likesCounterTextview;

  @NonNull
  public final TextView postCommentCountTextView;

  @NonNull
  public final RecyclerView postCommentsRecyclerView;

  @NonNull
  public final MainSwipeRefreshLayout postCommentsSwipeRefresh;

  @NonNull
  public final TextView postCreatorTextView;

  /**
   * Same ConstraintLayout as rootView, filled by casting the root rather than by searching its
   * children.
   */
  @NonNull
  public final ConstraintLayout postDetailsFragmentRoot;

  @NonNull
  public final Toolbar postDetailsToolbar;

  @NonNull
  public final TextView postTitleTextView;

  /**
   * The three reaction images are separate fixed fields, so a layout with a different number of
   * them needs matching changes to the fields, the constructor and bind.
   */
  @NonNull
  public final ImageView reactionImage1;

  @NonNull
  public final ImageView reactionImage2;

  @NonNull
  public final ImageView reactionImage3;

  @NonNull
  public final Guideline rightGiudLine;

  /**
   * Called only from bind once all lookups have returned non-null; the constructor stores each
   * argument unchanged and does no checking itself.
   */
  private FragmentPostDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView attachmentCountTextView, @NonNull Barrier avatarBarrier,
      @NonNull ImageView avatarImageView, @NonNull BannerAdView bannerView,
      @NonNull Barrier barrier2, @NonNull TextView bodyTextView,
      @NonNull SendView commentSendView, @NonNull ImageView contentImageView,
      @NonNull TextView dateTextView, @NonNull View divider, @NonNull LinearLayout filesContainer,
      @NonNull Guideline leftGiudLine, @NonNull Barrier likeAndCommentsBarrier,
      @NonNull TextView likeTextview, @NonNull TextView likesCounterTextview,
      @NonNull TextView postCommentCountTextView,
      @NonNull RecyclerView postCommentsRecyclerView,
      @NonNull MainSwipeRefreshLayout postCommentsSwipeRefresh,
      @NonNull TextView postCreatorTextView, @NonNull ConstraintLayout postDetailsFragmentRoot,
      @NonNull Toolbar postDetailsToolbar, @NonNull TextView postTitleTextView,
      @NonNull ImageView reactionImage1, @NonNull ImageView reactionImage2,
      @NonNull ImageView reactionImage3, @NonNull Guideline rightGiudLine) {
    this.rootView = rootView;
    this.attachmentCountTextView = attachmentCountTextView;
    this.avatarBarrier = avatarBarrier;
    this.avatarImageView = avatarImageView;
    this.bannerView = bannerView;
    this.barrier2 = barrier2;
    this.bodyTextView = bodyTextView;
    this.commentSendView = commentSendView;
    this.contentImageView = contentImageView;
    this.dateTextView = dateTextView;
    this.divider = divider;
    this.filesContainer = filesContainer;
    this.leftGiudLine = leftGiudLine;
    this.likeAndCommentsBarrier = likeAndCommentsBarrier;
    this.likeTextview = likeTextview;
    this.likesCounterTextview = likesCounterTextview;
    this.postCommentCountTextView = postCommentCountTextView;
    this.postCommentsRecyclerView = postCommentsRecyclerView;
    this.postCommentsSwipeRefresh = postCommentsSwipeRefresh;
    this.postCreatorTextView = postCreatorTextView;
    this.postDetailsFragmentRoot = postDetailsFragmentRoot;
    this.postDetailsToolbar = postDetailsToolbar;
    this.postTitleTextView = postTitleTextView;
    this.reactionImage1 = reactionImage1;
    this.reactionImage2 = reactionImage2;
    this.reactionImage3 = reactionImage3;
    this.rightGiudLine = rightGiudLine;
  }

  /**
   * Returns rootView, the top of the inflated hierarchy, as the same object on every call.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing no parent means the root's layout_ attributes produce no LayoutParams; use the
   * three-argument overload when the container is known.
   */
  @NonNull
  public static FragmentPostDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPostDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the call returns the inflated root rather than
    // parent; parent is used only to build the root's LayoutParams.
    View root = inflater.inflate(R.layout.fragment_post_details, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, addView throws NullPointerException before
      // bind is reached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPostDetailsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so a null result that breaks out of this labelled block
    // leaves id naming the view that was not found. Lookups search only beneath rootView. Each
    // result is cast to its declared type, so a view that has the right id but the wrong class
    // throws ClassCastException instead of the missing-view error.
    missingId: {
      id = R.id.attachmentCountTextView;
      TextView attachmentCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentCountTextView == null) {
        break missingId;
      }

      id = R.id.avatarBarrier;
      Barrier avatarBarrier = ViewBindings.findChildViewById(rootView, id);
      if (avatarBarrier == null) {
        break missingId;
      }

      id = R.id.avatarImageView;
      ImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.banner_view;
      BannerAdView bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.barrier2;
      Barrier barrier2 = ViewBindings.findChildViewById(rootView, id);
      if (barrier2 == null) {
        break missingId;
      }

      id = R.id.bodyTextView;
      TextView bodyTextView = ViewBindings.findChildViewById(rootView, id);
      if (bodyTextView == null) {
        break missingId;
      }

      id = R.id.commentSendView;
      // SendView and, below, MainSwipeRefreshLayout are app classes; the layout must declare these
      // exact classes or subclasses of them for the cast to succeed.
      SendView commentSendView = ViewBindings.findChildViewById(rootView, id);
      if (commentSendView == null) {
        break missingId;
      }

      id = R.id.contentImageView;
      ImageView contentImageView = ViewBindings.findChildViewById(rootView, id);
      if (contentImageView == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.filesContainer;
      LinearLayout filesContainer = ViewBindings.findChildViewById(rootView, id);
      if (filesContainer == null) {
        break missingId;
      }

      id = R.id.leftGiudLine;
      Guideline leftGiudLine = ViewBindings.findChildViewById(rootView, id);
      if (leftGiudLine == null) {
        break missingId;
      }

      id = R.id.likeAndCommentsBarrier;
      Barrier likeAndCommentsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (likeAndCommentsBarrier == null) {
        break missingId;
      }

      id = R.id.likeTextview;
      TextView likeTextview = ViewBindings.findChildViewById(rootView, id);
      if (likeTextview == null) {
        break missingId;
      }

      id = R.id.likesCounterTextview;
      TextView likesCounterTextview = ViewBindings.findChildViewById(rootView, id);
      if (likesCounterTextview == null) {
        break missingId;
      }

      id = R.id.postCommentCountTextView;
      TextView postCommentCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (postCommentCountTextView == null) {
        break missingId;
      }

      id = R.id.postCommentsRecyclerView;
      RecyclerView postCommentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (postCommentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.postCommentsSwipeRefresh;
      MainSwipeRefreshLayout postCommentsSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (postCommentsSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.postCreatorTextView;
      TextView postCreatorTextView = ViewBindings.findChildViewById(rootView, id);
      if (postCreatorTextView == null) {
        break missingId;
      }

      // The root is cast rather than searched for; a root that is not a ConstraintLayout throws
      // ClassCastException here, part-way through the lookups.
      ConstraintLayout postDetailsFragmentRoot = (ConstraintLayout) rootView;

      id = R.id.postDetailsToolbar;
      Toolbar postDetailsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (postDetailsToolbar == null) {
        break missingId;
      }

      id = R.id.postTitleTextView;
      TextView postTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (postTitleTextView == null) {
        break missingId;
      }

      id = R.id.reactionImage1;
      ImageView reactionImage1 = ViewBindings.findChildViewById(rootView, id);
      if (reactionImage1 == null) {
        break missingId;
      }

      id = R.id.reactionImage2;
      ImageView reactionImage2 = ViewBindings.findChildViewById(rootView, id);
      if (reactionImage2 == null) {
        break missingId;
      }

      id = R.id.reactionImage3;
      ImageView reactionImage3 = ViewBindings.findChildViewById(rootView, id);
      if (reactionImage3 == null) {
        break missingId;
      }

      id = R.id.rightGiudLine;
      Guideline rightGiudLine = ViewBindings.findChildViewById(rootView, id);
      if (rightGiudLine == null) {
        break missingId;
      }

      // Reached only when no lookup broke out; rootView is passed both as the private root and as
      // postDetailsFragmentRoot.
      return new FragmentPostDetailsBinding((ConstraintLayout) rootView, attachmentCountTextView,
          avatarBarrier, avatarImageView, bannerView, barrier2, bodyTextView, commentSendView,
          contentImageView, dateTextView, divider, filesContainer, leftGiudLine,
          likeAndCommentsBarrier, likeTextview, likesCounterTextview, postCommentCountTextView,
          postCommentsRecyclerView, postCommentsSwipeRefresh, postCreatorTextView,
          postDetailsFragmentRoot, postDetailsToolbar, postTitleTextView, reactionImage1,
          reactionImage2, reactionImage3, rightGiudLine);
    }
    // The report names only the first missing id in lookup order. For example, if both
    // avatarBarrier and rightGiudLine are absent, the break happens at avatarBarrier, id holds
    // R.id.avatarBarrier, getResourceName gives a name of the form package:id/avatarBarrier, and
    // that name ends the message. The failure is thrown as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
