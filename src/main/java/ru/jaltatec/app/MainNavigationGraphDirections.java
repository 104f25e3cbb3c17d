/*
 * Builds the NavDirections for the graph's global actions. Actions without arguments get a bare
 * ActionOnlyNavDirections. The others get an Action subclass that stores its arguments by name in
 * a HashMap. Required arguments arrive through the constructor, which rejects null. Optional ones
 * start at a default and are changed through chaining setters that return this. The navigation
 * controller reads getActionId for the target and getArguments for the Bundle, and the Bundle is
 * built from the map only when asked, so setters called before navigating are honoured.
 */
package ru.jaltatec.app;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import ru.jaltatec.app.core.networking.models.FullScreenBannerInfo;
import ru.jaltatec.app.ui.main.sections.daybook.data.DateWrapper;
import ru.jaltatec.app.ui.main.sections.grades.data.ActivePageWrapper;

/** The global actions of main_navigation_graph (written in the form Safe Args generates). */
public class MainNavigationGraphDirections {
  /**
   * Private so that only the static factories below create directions.
   */
  private MainNavigationGraphDirections() {
  }

  @NonNull
  public static ActionGlobalChatDetails actionGlobalChatDetails(@NonNull String jid) {
    return new ActionGlobalChatDetails(jid);
  }

  @NonNull
  public static ActionGlobalDaybookGraph actionGlobalDaybookGraph() {
    return new ActionGlobalDaybookGraph();
  }

  @NonNull
  public static ActionGlobalGradesGraph actionGlobalGradesGraph() {
    return new ActionGlobalGradesGraph();
  }

  @NonNull
  public static ActionGlobalFullScreenBanner actionGlobalFullScreenBanner(
      @NonNull FullScreenBannerInfo FullScreenBannerInfo) {
    return new ActionGlobalFullScreenBanner(FullScreenBannerInfo);
  }

  @NonNull
  public static ActionGlobalPaymentScreen actionGlobalPaymentScreen(@NonNull String callingScreenName) {
    return new ActionGlobalPaymentScreen(callingScreenName);
  }

  @NonNull
  public static NavDirections actionGlobalKidTrackerGraph() {
    // No arguments, so ActionOnlyNavDirections carries only the action id and an empty Bundle.
    return new ActionOnlyNavDirections(R.id.action_global_kid_tracker_graph);
  }

  @NonNull
  public static NavDirections actionGlobalSettingsScreen() {
    return new ActionOnlyNavDirections(R.id.action_global_settings_screen);
  }

  @NonNull
  public static NavDirections actionGlobalRatingDetails() {
    return new ActionOnlyNavDirections(R.id.action_global_rating_details);
  }

  /** Arguments kept by name, put into the Bundle by their type. */
  private abstract static class Action implements NavDirections {
    /**
     * Keys must match the argument names the destination reads, since getArguments copies them
     * into the Bundle unchanged.
     */
    final HashMap<String, Object> arguments = new HashMap<>();

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      for (String key : arguments.keySet()) {
        Object value = arguments.get(key);
        // Values are sorted by runtime type. Boolean and Long go in as primitives. A String or a
        // null goes in as a string, so a null optional such as date still lands in the Bundle
        // under its key. Anything else is cast to Serializable, so a value that isn't Serializable
        // throws ClassCastException here rather than when it was set.
        if (value instanceof Boolean) {
          __result.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
          __result.putLong(key, (Long) value);
        } else if (value instanceof String || value == null) {
          __result.putString(key, (String) value);
        } else {
          __result.putSerializable(key, (Serializable) value);
        }
      }
      return __result;
    }
  }

  public static class ActionGlobalChatDetails extends Action {
    ActionGlobalChatDetails(@NonNull String jid) {
      // The @NonNull annotation is not enforced for Java callers, so null is rejected explicitly
      // before it can reach the map.
      if (jid == null) {
        throw new IllegalArgumentException("Argument \"jid\" is marked as non-null but was passed a null value.");
      }
      arguments.put("jid", jid);
    }

    @Override
    public int getActionId() {
      return R.id.action_global_chat_details;
    }

    @NonNull
    public String getJid() {
      return (String) arguments.get("jid");
    }
  }

  public static class ActionGlobalDaybookGraph extends Action {
    ActionGlobalDaybookGraph() {
      // The optional date starts as null but is kept in the map, so getArguments always writes the
      // key.
      arguments.put("date", null);
    }

    @NonNull
    public ActionGlobalDaybookGraph setDate(@Nullable DateWrapper date) {
      arguments.put("date", date);
      return this;
    }

    @Nullable
    public DateWrapper getDate() {
      return (DateWrapper) arguments.get("date");
    }

    @Override
    public int getActionId() {
      return R.id.action_global_daybook_graph;
    }
  }

  public static class ActionGlobalGradesGraph extends Action {
    ActionGlobalGradesGraph() {
      arguments.put("activePage", null);
      // periodId defaults to 0L. It stays a boxed Long on every path (the default here, the
      // autoboxed setter value), so getArguments takes the putLong branch.
      arguments.put("periodId", 0L);
    }

    @NonNull
    public ActionGlobalGradesGraph setActivePage(@Nullable ActivePageWrapper activePage) {
      arguments.put("activePage", activePage);
      return this;
    }

    @NonNull
    public ActionGlobalGradesGraph setPeriodId(long periodId) {
      arguments.put("periodId", periodId);
      return this;
    }

    @Nullable
    public ActivePageWrapper getActivePage() {
      return (ActivePageWrapper) arguments.get("activePage");
    }

    public long getPeriodId() {
      // Unboxes the stored Long. The default and the setter both put a non-null Long, so this cast
      // never meets null.
      return (long) arguments.get("periodId");
    }

    @Override
    public int getActionId() {
      return R.id.action_global_grades_graph;
    }
  }

  public static class ActionGlobalFullScreenBanner extends Action {
    ActionGlobalFullScreenBanner(@NonNull FullScreenBannerInfo FullScreenBannerInfo) {
      if (FullScreenBannerInfo == null) {
        throw new IllegalArgumentException("Argument \"FullScreenBannerInfo\" is marked as non-null but was passed a null value.");
      }
      // The key is spelled exactly like the parameter, so the destination must read
      // "FullScreenBannerInfo" with the capital F.
      arguments.put("FullScreenBannerInfo", FullScreenBannerInfo);
      // backPressEnabled defaults to false. This class has no getter for it or for the banner
      // info.
      arguments.put("backPressEnabled", false);
    }

    @NonNull
    public ActionGlobalFullScreenBanner setBackPressEnabled(boolean backPressEnabled) {
      arguments.put("backPressEnabled", backPressEnabled);
      return this;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_full_screen_banner;
    }
  }

  public static class ActionGlobalPaymentScreen extends Action {
    ActionGlobalPaymentScreen(@NonNull String callingScreenName) {
      if (callingScreenName == null) {
        throw new IllegalArgumentException("Argument \"callingScreenName\" is marked as non-null but was passed a null value.");
      }
      arguments.put("callingScreenName", callingScreenName);
      // bannerId starts as null, so the key is present in the Bundle even when setBannerId is
      // never called.
      arguments.put("bannerId", null);
    }

    @NonNull
    public ActionGlobalPaymentScreen setBannerId(@Nullable String bannerId) {
      arguments.put("bannerId", bannerId);
      return this;
    }

    @Nullable
    public String getBannerId() {
      return (String) arguments.get("bannerId");
    }

    @Override
    public int getActionId() {
      return R.id.action_global_payment_screen;
    }
  }
}
