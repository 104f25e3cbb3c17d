/*
 * Holds the two navigation arguments of the full-screen banner screen in a map keyed by argument
 * name: a required FullScreenBannerInfo and a backPressEnabled flag. Instances come from
 * fromBundle, fromSavedStateHandle or Builder. They convert back with toBundle and
 * toSavedStateHandle under the same string keys, so those keys must match in every method. Each
 * entry path rejects a missing or null FullScreenBannerInfo. Reading from a Bundle or
 * SavedStateHandle stores false when the flag is absent.
 */
package ru.jaltatec.app.ui.main.fullScreenBanner;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

import ru.jaltatec.app.core.networking.models.FullScreenBannerInfo;

public class FullScreenBannerFragmentArgs implements NavArgs {
  /**
   * Raw map holding a FullScreenBannerInfo and a boxed Boolean, each under the name of its
   * argument.
   */
  private final HashMap arguments = new HashMap();

  private FullScreenBannerFragmentArgs() {
  }

  private FullScreenBannerFragmentArgs(HashMap argumentsMap) {
    // Copies the entries into this instance's own map, so later puts on the Builder do not change
    // args already built.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static FullScreenBannerFragmentArgs fromBundle(@NonNull Bundle bundle) {
    FullScreenBannerFragmentArgs __result = new FullScreenBannerFragmentArgs();
    // Setting the app's class loader lets the bundle unmarshal the app's own Parcelable or
    // Serializable classes when the value is read.
    bundle.setClassLoader(FullScreenBannerFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("FullScreenBannerInfo")) {
      // This checks the declared class, not the stored value, so it gives the same answer on every
      // call.
      if (Parcelable.class.isAssignableFrom(FullScreenBannerInfo.class) || Serializable.class.isAssignableFrom(FullScreenBannerInfo.class)) {
        FullScreenBannerInfo FullScreenBannerInfo;
        // The cast throws ClassCastException if the key holds an object of another type.
        FullScreenBannerInfo = (FullScreenBannerInfo) bundle.get("FullScreenBannerInfo");
        if (FullScreenBannerInfo == null) {
          throw new IllegalArgumentException("Argument \"FullScreenBannerInfo\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("FullScreenBannerInfo", FullScreenBannerInfo);
      } else {
        throw new UnsupportedOperationException(FullScreenBannerInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"FullScreenBannerInfo\" is missing and does not have an android:defaultValue");
    }
    // A bundle holding only FullScreenBannerInfo yields backPressEnabled false.
    if (bundle.containsKey("backPressEnabled")) {
      boolean backPressEnabled;
      backPressEnabled = bundle.getBoolean("backPressEnabled");
      __result.arguments.put("backPressEnabled", backPressEnabled);
    } else {
      __result.arguments.put("backPressEnabled", false);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static FullScreenBannerFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    FullScreenBannerFragmentArgs __result = new FullScreenBannerFragmentArgs();
    // No class-loader or Parcelable check is needed here, because SavedStateHandle returns the
    // stored object directly.
    if (savedStateHandle.contains("FullScreenBannerInfo")) {
      FullScreenBannerInfo FullScreenBannerInfo;
      FullScreenBannerInfo = (FullScreenBannerInfo) savedStateHandle.get("FullScreenBannerInfo");
      if (FullScreenBannerInfo == null) {
        throw new IllegalArgumentException("Argument \"FullScreenBannerInfo\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("FullScreenBannerInfo", FullScreenBannerInfo);
    } else {
      throw new IllegalArgumentException("Required argument \"FullScreenBannerInfo\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("backPressEnabled")) {
      boolean backPressEnabled;
      // Assigning to a primitive unboxes the value, so a key that is present but holds null throws
      // NullPointerException.
      backPressEnabled = savedStateHandle.get("backPressEnabled");
      __result.arguments.put("backPressEnabled", backPressEnabled);
    } else {
      __result.arguments.put("backPressEnabled", false);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public FullScreenBannerInfo getFullScreenBannerInfo() {
    // Non-null for instances from fromBundle, fromSavedStateHandle or Builder, since each of them
    // rejects null.
    return (FullScreenBannerInfo) arguments.get("FullScreenBannerInfo");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public boolean getBackPressEnabled() {
    // Unboxes the stored Boolean. fromBundle and fromSavedStateHandle always store the key.
    return (boolean) arguments.get("backPressEnabled");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("FullScreenBannerInfo")) {
      FullScreenBannerInfo FullScreenBannerInfo = (FullScreenBannerInfo) arguments.get("FullScreenBannerInfo");
      // Parcelable is tried before Serializable. The null branch routes a null value through
      // putParcelable. Because the test is on the declared class, the Serializable branch and the
      // exception are reached only if FullScreenBannerInfo does not implement Parcelable.
      if (Parcelable.class.isAssignableFrom(FullScreenBannerInfo.class) || FullScreenBannerInfo == null) {
        __result.putParcelable("FullScreenBannerInfo", (Parcelable) Parcelable.class.cast(FullScreenBannerInfo));
      } else if (Serializable.class.isAssignableFrom(FullScreenBannerInfo.class)) {
        __result.putSerializable("FullScreenBannerInfo", (Serializable) Serializable.class.cast(FullScreenBannerInfo));
      } else {
        throw new UnsupportedOperationException(FullScreenBannerInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    // An absent flag is written as false, so the bundle always carries the key, matching the
    // default that fromBundle applies.
    if (arguments.containsKey("backPressEnabled")) {
      boolean backPressEnabled = (boolean) arguments.get("backPressEnabled");
      __result.putBoolean("backPressEnabled", backPressEnabled);
    } else {
      __result.putBoolean("backPressEnabled", false);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    // Same type dispatch as toBundle, but values go through SavedStateHandle.set.
    if (arguments.containsKey("FullScreenBannerInfo")) {
      FullScreenBannerInfo FullScreenBannerInfo = (FullScreenBannerInfo) arguments.get("FullScreenBannerInfo");
      if (Parcelable.class.isAssignableFrom(FullScreenBannerInfo.class) || FullScreenBannerInfo == null) {
        __result.set("FullScreenBannerInfo", (Parcelable) Parcelable.class.cast(FullScreenBannerInfo));
      } else if (Serializable.class.isAssignableFrom(FullScreenBannerInfo.class)) {
        __result.set("FullScreenBannerInfo", (Serializable) Serializable.class.cast(FullScreenBannerInfo));
      } else {
        throw new UnsupportedOperationException(FullScreenBannerInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("backPressEnabled")) {
      boolean backPressEnabled = (boolean) arguments.get("backPressEnabled");
      __result.set("backPressEnabled", backPressEnabled);
    } else {
      __result.set("backPressEnabled", false);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    FullScreenBannerFragmentArgs that = (FullScreenBannerFragmentArgs) object;
    // Key presence is compared before the values, so an instance lacking a key never equals one
    // that holds it.
    if (arguments.containsKey("FullScreenBannerInfo") != that.arguments.containsKey("FullScreenBannerInfo")) {
      return false;
    }
    if (getFullScreenBannerInfo() != null ? !getFullScreenBannerInfo().equals(that.getFullScreenBannerInfo()) : that.getFullScreenBannerInfo() != null) {
      return false;
    }
    if (arguments.containsKey("backPressEnabled") != that.arguments.containsKey("backPressEnabled")) {
      return false;
    }
    if (getBackPressEnabled() != that.getBackPressEnabled()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // 31-based combination, consistent with equals. For an info hash of h and a true flag: 1
    // becomes 31 + h, then 31 * (31 + h) + 1 = 962 + 31h.
    result = 31 * result + (getFullScreenBannerInfo() != null ? getFullScreenBannerInfo().hashCode() : 0);
    result = 31 * result + (getBackPressEnabled() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "FullScreenBannerFragmentArgs{"
        + "FullScreenBannerInfo=" + getFullScreenBannerInfo()
        + ", backPressEnabled=" + getBackPressEnabled()
        + "}";
  }

  /**
   * Starts either from a required FullScreenBannerInfo or from a copy of an existing args map.
   * build copies the map, so the Builder can keep being changed and reused after build.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(@NonNull FullScreenBannerInfo FullScreenBannerInfo) {
      if (FullScreenBannerInfo == null) {
        throw new IllegalArgumentException("Argument \"FullScreenBannerInfo\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("FullScreenBannerInfo", FullScreenBannerInfo);
    }

    public Builder(@NonNull FullScreenBannerFragmentArgs original) {
      // Copies both keys as the original holds them, including a flag that was defaulted to false
      // on read.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public FullScreenBannerFragmentArgs build() {
      FullScreenBannerFragmentArgs result = new FullScreenBannerFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setFullScreenBannerInfo(@NonNull FullScreenBannerInfo FullScreenBannerInfo) {
      if (FullScreenBannerInfo == null) {
        throw new IllegalArgumentException("Argument \"FullScreenBannerInfo\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("FullScreenBannerInfo", FullScreenBannerInfo);
      return this;
    }

    @NonNull
    public Builder setBackPressEnabled(boolean backPressEnabled) {
      // Stored boxed. A Builder created from FullScreenBannerInfo holds no flag key until this is
      // called.
      this.arguments.put("backPressEnabled", backPressEnabled);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public FullScreenBannerInfo getFullScreenBannerInfo() {
      return (FullScreenBannerInfo) arguments.get("FullScreenBannerInfo");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public boolean getBackPressEnabled() {
      // On a Builder whose map has no flag key, unboxing null throws NullPointerException, so
      // setBackPressEnabled must be called before this getter.
      return (boolean) arguments.get("backPressEnabled");
    }
  }
}
