/*
 * Carries four long identifiers (personId, groupId, subjectId, periodId) as Navigation arguments,
 * stored boxed in one untyped HashMap keyed by the argument names. Instances come from fromBundle
 * or fromSavedStateHandle, which demand all four keys and throw IllegalArgumentException
 * otherwise, or from the nested Builder, whose constructor takes all four values, so every
 * instance made through this code holds every key. toBundle and toSavedStateHandle write the map
 * back out under the same keys, so an instance can round-trip through either container. The typed
 * getters unbox straight from the map, and equals, hashCode and toString are built on those
 * getters.
 */
package ru.jaltatec.app;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class SubjectDetailsNestedGraphArgs implements NavArgs {
  /**
   * Values are boxed Longs under their argument names; because the map is a raw type, every read
   * is cast and unboxed, so a missing key would surface as NullPointerException.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used only by the two factory methods, which fill the map before returning.
   */
  private SubjectDetailsNestedGraphArgs() {
  }

  /**
   * Copies the entries instead of keeping the builder's map, so later setter calls on the builder
   * do not change an instance that is already built.
   */
  private SubjectDetailsNestedGraphArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static SubjectDetailsNestedGraphArgs fromBundle(@NonNull Bundle bundle) {
    SubjectDetailsNestedGraphArgs __result = new SubjectDetailsNestedGraphArgs();
    // Set before any read so the bundle resolves classes it has to unparcel with this app's class
    // loader.
    bundle.setClassLoader(SubjectDetailsNestedGraphArgs.class.getClassLoader());
    // The four keys are checked in turn; the first missing one throws IllegalArgumentException, so
    // no partly filled result is returned.
    if (bundle.containsKey("personId")) {
      long personId;
      personId = bundle.getLong("personId");
      __result.arguments.put("personId", personId);
    } else {
      throw new IllegalArgumentException("Required argument \"personId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("groupId")) {
      long groupId;
      groupId = bundle.getLong("groupId");
      __result.arguments.put("groupId", groupId);
    } else {
      throw new IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("subjectId")) {
      long subjectId;
      subjectId = bundle.getLong("subjectId");
      __result.arguments.put("subjectId", subjectId);
    } else {
      throw new IllegalArgumentException("Required argument \"subjectId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("periodId")) {
      long periodId;
      periodId = bundle.getLong("periodId");
      __result.arguments.put("periodId", periodId);
    } else {
      throw new IllegalArgumentException("Required argument \"periodId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static SubjectDetailsNestedGraphArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    SubjectDetailsNestedGraphArgs __result = new SubjectDetailsNestedGraphArgs();
    // Uses the same all-or-nothing checks as fromBundle; get is generic, so the stored value is
    // unboxed into long, and a key that is present with a null value would throw
    // NullPointerException instead.
    if (savedStateHandle.contains("personId")) {
      long personId;
      personId = savedStateHandle.get("personId");
      __result.arguments.put("personId", personId);
    } else {
      throw new IllegalArgumentException("Required argument \"personId\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("groupId")) {
      long groupId;
      groupId = savedStateHandle.get("groupId");
      __result.arguments.put("groupId", groupId);
    } else {
      throw new IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("subjectId")) {
      long subjectId;
      subjectId = savedStateHandle.get("subjectId");
      __result.arguments.put("subjectId", subjectId);
    } else {
      throw new IllegalArgumentException("Required argument \"subjectId\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("periodId")) {
      long periodId;
      periodId = savedStateHandle.get("periodId");
      __result.arguments.put("periodId", periodId);
    } else {
      throw new IllegalArgumentException("Required argument \"periodId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public long getPersonId() {
    // The cast to long unboxes a Long and relies on the key being present, which every
    // construction path here guarantees.
    return (long) arguments.get("personId");
  }

  @SuppressWarnings("unchecked")
  public long getGroupId() {
    return (long) arguments.get("groupId");
  }

  @SuppressWarnings("unchecked")
  public long getSubjectId() {
    return (long) arguments.get("subjectId");
  }

  @SuppressWarnings("unchecked")
  public long getPeriodId() {
    return (long) arguments.get("periodId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Every instance built through these paths holds all four keys, so each branch writes its
    // value; a key is left out of the bundle only when it is absent from the map.
    if (arguments.containsKey("personId")) {
      long personId = (long) arguments.get("personId");
      __result.putLong("personId", personId);
    }
    if (arguments.containsKey("groupId")) {
      long groupId = (long) arguments.get("groupId");
      __result.putLong("groupId", groupId);
    }
    if (arguments.containsKey("subjectId")) {
      long subjectId = (long) arguments.get("subjectId");
      __result.putLong("subjectId", subjectId);
    }
    if (arguments.containsKey("periodId")) {
      long periodId = (long) arguments.get("periodId");
      __result.putLong("periodId", periodId);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    // Builds a fresh handle that mirrors toBundle, using the same keys so fromSavedStateHandle can
    // read it back.
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("personId")) {
      long personId = (long) arguments.get("personId");
      __result.set("personId", personId);
    }
    if (arguments.containsKey("groupId")) {
      long groupId = (long) arguments.get("groupId");
      __result.set("groupId", groupId);
    }
    if (arguments.containsKey("subjectId")) {
      long subjectId = (long) arguments.get("subjectId");
      __result.set("subjectId", subjectId);
    }
    if (arguments.containsKey("periodId")) {
      long periodId = (long) arguments.get("periodId");
      __result.set("periodId", periodId);
    }
    return __result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    SubjectDetailsNestedGraphArgs that = (SubjectDetailsNestedGraphArgs) object;
    // For each argument, both presence and value must match, and the first difference returns
    // false, so two instances are equal only when all four ids agree.
    if (arguments.containsKey("personId") != that.arguments.containsKey("personId")) {
      return false;
    }
    if (getPersonId() != that.getPersonId()) {
      return false;
    }
    if (arguments.containsKey("groupId") != that.arguments.containsKey("groupId")) {
      return false;
    }
    if (getGroupId() != that.getGroupId()) {
      return false;
    }
    if (arguments.containsKey("subjectId") != that.arguments.containsKey("subjectId")) {
      return false;
    }
    if (getSubjectId() != that.getSubjectId()) {
      return false;
    }
    if (arguments.containsKey("periodId") != that.arguments.containsKey("periodId")) {
      return false;
    }
    if (getPeriodId() != that.getPeriodId()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Each long is folded to an int by XORing its high and low 32 bits, then mixed into the usual
    // multiply-by-31 chain; with personId 1 and the other ids 0, the result runs 1, 32, 992,
    // 30752, 953312.
    result = 31 * result + (int) (getPersonId() ^ (getPersonId() >>> 32));
    result = 31 * result + (int) (getGroupId() ^ (getGroupId() >>> 32));
    result = 31 * result + (int) (getSubjectId() ^ (getSubjectId() >>> 32));
    result = 31 * result + (int) (getPeriodId() ^ (getPeriodId() >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "SubjectDetailsNestedGraphArgs{"
        + "personId=" + getPersonId()
        + ", groupId=" + getGroupId()
        + ", subjectId=" + getSubjectId()
        + ", periodId=" + getPeriodId()
        + "}";
  }

  /**
   * Assembles or edits an argument set: each setter overwrites one key and returns the builder for
   * chaining, and build can be called repeatedly, each time taking a snapshot of the current map.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Takes all four values up front, so a builder created this way can always build a complete
     * instance.
     */
    public Builder(long personId, long groupId, long subjectId, long periodId) {
      this.arguments.put("personId", personId);
      this.arguments.put("groupId", groupId);
      this.arguments.put("subjectId", subjectId);
      this.arguments.put("periodId", periodId);
    }

    public Builder(@NonNull SubjectDetailsNestedGraphArgs original) {
      // Copies the original's entries, so changes to the builder leave the original instance
      // unchanged.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public SubjectDetailsNestedGraphArgs build() {
      SubjectDetailsNestedGraphArgs result = new SubjectDetailsNestedGraphArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setPersonId(long personId) {
      this.arguments.put("personId", personId);
      return this;
    }

    @NonNull
    public Builder setGroupId(long groupId) {
      this.arguments.put("groupId", groupId);
      return this;
    }

    @NonNull
    public Builder setSubjectId(long subjectId) {
      this.arguments.put("subjectId", subjectId);
      return this;
    }

    @NonNull
    public Builder setPeriodId(long periodId) {
      this.arguments.put("periodId", periodId);
      return this;
    }

    @SuppressWarnings("unchecked")
    public long getPersonId() {
      // Reads from the builder's own map, so it reflects any setter calls made since construction.
      return (long) arguments.get("personId");
    }

    @SuppressWarnings("unchecked")
    public long getGroupId() {
      return (long) arguments.get("groupId");
    }

    @SuppressWarnings("unchecked")
    public long getSubjectId() {
      return (long) arguments.get("subjectId");
    }

    @SuppressWarnings("unchecked")
    public long getPeriodId() {
      return (long) arguments.get("periodId");
    }
  }
}
