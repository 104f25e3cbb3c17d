/*
 * Binds the item_banner_ads layout, whose root is a ConstraintLayout, to its single BannerAdView
 * child. The inflate methods load the layout and hand the root to bind. bind throws with the
 * resource name of banner_view if that child is absent.
 */
package ru.jaltatec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.mobile.ads.banner.BannerAdView;

import ru.jaltatec.app.R;

public final class ItemBannerAdsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BannerAdView bannerView;

  private ItemBannerAdsBinding(@NonNull ConstraintLayout rootView,
      @NonNull BannerAdView bannerView) {
    this.rootView = rootView;
    this.bannerView = bannerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBannerAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBannerAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root. The view is added to parent
    // separately, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_banner_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBannerAdsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id, so the error can name it.
    int id;
    missingId: {
      // id is assigned inside the call so that the break path still knows which view was missing.
      BannerAdView bannerView = ViewBindings.findChildViewById(rootView, id = R.id.banner_view);
      if (bannerView == null) {
        break missingId;
      }

      // The root is cast only after banner_view is found, so a root of another type fails with
      // ClassCastException rather than the missing-id error.
      return new ItemBannerAdsBinding((ConstraintLayout) rootView, bannerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
