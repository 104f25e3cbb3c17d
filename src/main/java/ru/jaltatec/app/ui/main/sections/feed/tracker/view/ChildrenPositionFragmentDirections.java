/*
 * Builds the navigation actions leaving the children position screen. Each static factory returns
 * an Action whose getActionId names the graph action and whose getArguments packs every argument
 * into a Bundle. The argument keys are the names the destination fragments read.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import ru.jaltatec.app.R;
import ru.jaltatec.app.core.networking.models.ChildLocationInfo;

/** The actions of kid_tracker_navigation_graph's childrenPositionFragment (written in the form Safe Args generates). */
public class ChildrenPositionFragmentDirections {
  /**
   * The constructor is private; only the static factories create actions.
   */
  private ChildrenPositionFragmentDirections() {
  }

  @NonNull
  public static ActionChildrenPositionFragmentToPlacesFragment actionChildrenPositionFragmentToPlacesFragment(
      @NonNull ChildLocationInfo ChildLocationInfo) {
    return new ActionChildrenPositionFragmentToPlacesFragment(ChildLocationInfo);
  }

  @NonNull
  public static ActionChildrenPositionFragmentToLinkChildFragment actionChildrenPositionFragmentToLinkChildFragment(
      @NonNull ChildLocationInfo.PersonInfo personInfo) {
    return new ActionChildrenPositionFragmentToLinkChildFragment(personInfo);
  }

  /** Arguments kept by name, put into the Bundle as Serializable. */
  private abstract static class Action implements NavDirections {
    /**
     * Keys such as "ChildLocationInfo", "personInfo" and "code" must match what the destination
     * fragments read from their arguments.
     */
    final HashMap<String, Object> arguments = new HashMap<>();

    Action(String name, Object value) {
      // A null required argument fails at construction, before any navigation happens.
      if (value == null) {
        throw new IllegalArgumentException("Argument \"" + name + "\" is marked as non-null but was passed a null value.");
      }
      arguments.put(name, value);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      for (String key : arguments.keySet()) {
        // Each value is cast to Serializable. A null "code" goes in as null, which getString then
        // reads back as null.
        __result.putSerializable(key, (Serializable) arguments.get(key));
      }
      return __result;
    }
  }

  public static class ActionChildrenPositionFragmentToPlacesFragment extends Action {
    ActionChildrenPositionFragmentToPlacesFragment(@NonNull ChildLocationInfo ChildLocationInfo) {
      // The key is capitalised, matching what PlacesFragment reads.
      super("ChildLocationInfo", ChildLocationInfo);
    }

    @Override
    public int getActionId() {
      return R.id.action_childrenPositionFragment_to_placesFragment;
    }

    @NonNull
    public ChildLocationInfo getChildLocationInfo() {
      return (ChildLocationInfo) arguments.get("ChildLocationInfo");
    }
  }

  public static class ActionChildrenPositionFragmentToLinkChildFragment extends Action {
    ActionChildrenPositionFragmentToLinkChildFragment(@NonNull ChildLocationInfo.PersonInfo personInfo) {
      super("personInfo", personInfo);
    }

    @Override
    public int getActionId() {
      return R.id.action_childrenPositionFragment_to_linkChildFragment;
    }

    @NonNull
    public ActionChildrenPositionFragmentToLinkChildFragment setCode(@Nullable String code) {
      // The code is optional and may be null. LinkChildFragment hides the code line when it is
      // null.
      this.arguments.put("code", code);
      return this;
    }

    @NonNull
    public ChildLocationInfo.PersonInfo getPersonInfo() {
      return (ChildLocationInfo.PersonInfo) arguments.get("personInfo");
    }
  }
}
