/*
 * Carries the payment screen's arguments in a raw map keyed by argument name, and converts them to
 * and from a Bundle or a SavedStateHandle. fromBundle and fromSavedStateHandle check the required
 * name and store bannerId, which is null when absent. toBundle and toSavedStateHandle write both
 * keys back. Builder makes new arguments from the calling screen name or copies existing ones, and
 * equals and hashCode compare the two values.
 */
package ru.jaltatec.app.ui.payments.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Navigation arguments of the payment screen (destination paymentFragment): callingScreenName is required and
 * non-null, bannerId is nullable and defaults to null.
 */
public class PaymentFragmentArgs implements NavArgs {
  /**
   * Keys are the argument names and values are String or null. The getters cast them back, and the
   * unchecked warnings cover those casts.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Instances come only from fromBundle, fromSavedStateHandle and Builder.build.
   */
  private PaymentFragmentArgs() {
  }

  private PaymentFragmentArgs(HashMap argumentsMap) {
    // putAll copies the entries, so later changes to the builder's map do not reach these
    // arguments.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static PaymentFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PaymentFragmentArgs __result = new PaymentFragmentArgs();
    bundle.setClassLoader(PaymentFragmentArgs.class.getClassLoader());
    // A present key with a null value and a missing key both throw, with different messages, so
    // callingScreenName is not null afterwards.
    if (bundle.containsKey("callingScreenName")) {
      String callingScreenName;
      callingScreenName = bundle.getString("callingScreenName");
      if (callingScreenName == null) {
        throw new IllegalArgumentException("Argument \"callingScreenName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("callingScreenName", callingScreenName);
    } else {
      throw new IllegalArgumentException("Required argument \"callingScreenName\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("bannerId")) {
      String bannerId;
      bannerId = bundle.getString("bannerId");
      __result.arguments.put("bannerId", bannerId);
    } else {
      // Stored as an explicit null, so the map holds bannerId after every read from a bundle.
      __result.arguments.put("bannerId", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static PaymentFragmentArgs fromSavedStateHandle(@NonNull SavedStateHandle savedStateHandle) {
    PaymentFragmentArgs __result = new PaymentFragmentArgs();
    // Uses the same checks and defaults as fromBundle, but reads from a SavedStateHandle.
    if (savedStateHandle.contains("callingScreenName")) {
      String callingScreenName;
      callingScreenName = savedStateHandle.get("callingScreenName");
      if (callingScreenName == null) {
        throw new IllegalArgumentException("Argument \"callingScreenName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("callingScreenName", callingScreenName);
    } else {
      throw new IllegalArgumentException("Required argument \"callingScreenName\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("bannerId")) {
      String bannerId;
      bannerId = savedStateHandle.get("bannerId");
      __result.arguments.put("bannerId", bannerId);
    } else {
      __result.arguments.put("bannerId", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getCallingScreenName() {
    // Every creator puts callingScreenName in the map, so this returns a non-null value.
    return (String) arguments.get("callingScreenName");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getBannerId() {
    return (String) arguments.get("bannerId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // True for every instance made here, so the key is written each time.
    if (arguments.containsKey("callingScreenName")) {
      String callingScreenName = (String) arguments.get("callingScreenName");
      __result.putString("callingScreenName", callingScreenName);
    }
    if (arguments.containsKey("bannerId")) {
      String bannerId = (String) arguments.get("bannerId");
      __result.putString("bannerId", bannerId);
    } else {
      // A missing bannerId is written as null, so the Bundle holds both keys.
      __result.putString("bannerId", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("callingScreenName")) {
      String callingScreenName = (String) arguments.get("callingScreenName");
      __result.set("callingScreenName", callingScreenName);
    }
    if (arguments.containsKey("bannerId")) {
      String bannerId = (String) arguments.get("bannerId");
      __result.set("bannerId", bannerId);
    } else {
      // As in toBundle, bannerId is set even when absent, as null.
      __result.set("bannerId", null);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    PaymentFragmentArgs that = (PaymentFragmentArgs) object;
    // Two argument objects are equal when each key is present in both or in neither and the values
    // match, with null equal only to null.
    if (arguments.containsKey("callingScreenName") != that.arguments.containsKey("callingScreenName")) {
      return false;
    }
    if (getCallingScreenName() != null ? !getCallingScreenName().equals(that.getCallingScreenName()) : that.getCallingScreenName() != null) {
      return false;
    }
    if (arguments.containsKey("bannerId") != that.arguments.containsKey("bannerId")) {
      return false;
    }
    if (getBannerId() != null ? !getBannerId().equals(that.getBannerId()) : that.getBannerId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Combines the values with the multiplier 31 and uses 0 for null. With both values null the
    // result is 31 * (31 * 1 + 0) + 0 = 961.
    result = 31 * result + (getCallingScreenName() != null ? getCallingScreenName().hashCode() : 0);
    result = 31 * result + (getBannerId() != null ? getBannerId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PaymentFragmentArgs{"
        + "callingScreenName=" + getCallingScreenName()
        + ", bannerId=" + getBannerId()
        + "}";
  }

  /**
   * Collects values in its own map. build copies them, so one builder can make several independent
   * argument objects.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Needs the required callingScreenName up front; bannerId stays absent until setBannerId.
     */
    public Builder(@NonNull String callingScreenName) {
      if (callingScreenName == null) {
        throw new IllegalArgumentException("Argument \"callingScreenName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("callingScreenName", callingScreenName);
    }

    public Builder(@NonNull PaymentFragmentArgs original) {
      // Copies the existing arguments' entries, so changing the builder leaves the original
      // unchanged.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public PaymentFragmentArgs build() {
      PaymentFragmentArgs result = new PaymentFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setCallingScreenName(@NonNull String callingScreenName) {
      // Null is rejected here too, keeping the required value non-null.
      if (callingScreenName == null) {
        throw new IllegalArgumentException("Argument \"callingScreenName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("callingScreenName", callingScreenName);
      return this;
    }

    @NonNull
    public Builder setBannerId(@Nullable String bannerId) {
      // Accepts null, which stores the key with a null value.
      this.arguments.put("bannerId", bannerId);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getCallingScreenName() {
      return (String) arguments.get("callingScreenName");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getBannerId() {
      return (String) arguments.get("bannerId");
    }
  }
}
