/*
 * Reads the three arguments out of a Bundle in fromBundle and throws for any that is missing.
 * toBundle writes them back under the same keys. Values live in an untyped map keyed by argument
 * name, and the getters cast them back.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

import ru.jaltatec.app.core.networking.responses.RecentMark;

/**
 * Navigation arguments of the mark details screen (destination markDetailsFragment): personId, groupId and the
 * recentMark tapped in the feed, all required.
 */
public class MarkDetailsFragmentArgs implements NavArgs {
  /**
   * A raw map, so the longs are stored boxed and read back with casts.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Private, so every instance comes from fromBundle with all three values present.
   */
  private MarkDetailsFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static MarkDetailsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    MarkDetailsFragmentArgs __result = new MarkDetailsFragmentArgs();
    // Set before reading, so the serialized RecentMark can be loaded.
    bundle.setClassLoader(MarkDetailsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("personId")) {
      __result.arguments.put("personId", bundle.getLong("personId"));
    } else {
      throw new IllegalArgumentException("Required argument \"personId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("groupId")) {
      __result.arguments.put("groupId", bundle.getLong("groupId"));
    } else {
      throw new IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("recentMark")) {
      RecentMark recentMark;
      // RecentMark is read as Serializable. If the class isn't Serializable, this throws instead
      // of reading.
      if (Serializable.class.isAssignableFrom(RecentMark.class)) {
        recentMark = (RecentMark) bundle.getSerializable("recentMark");
      } else {
        throw new UnsupportedOperationException(RecentMark.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A key that is present but holds null is rejected just like a missing key.
      if (recentMark == null) {
        throw new IllegalArgumentException("Argument \"recentMark\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("recentMark", recentMark);
    } else {
      throw new IllegalArgumentException("Required argument \"recentMark\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public long getPersonId() {
    // Unboxing can't meet null, since fromBundle either puts every key or throws.
    return (long) arguments.get("personId");
  }

  @SuppressWarnings("unchecked")
  public long getGroupId() {
    return (long) arguments.get("groupId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public RecentMark getRecentMark() {
    return (RecentMark) arguments.get("recentMark");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    __result.putLong("personId", getPersonId());
    __result.putLong("groupId", getGroupId());
    // Written with the same three keys that fromBundle reads.
    __result.putSerializable("recentMark", getRecentMark());
    return __result;
  }
}
