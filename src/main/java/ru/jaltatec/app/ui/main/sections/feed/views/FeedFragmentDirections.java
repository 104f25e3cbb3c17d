/*
 * Builds the navigation actions from the feed screen to mark details and to post details. Each
 * factory checks its object argument for null and stores every argument by name in a map;
 * getArguments copies that map into a new Bundle when the NavController navigates, with Longs put
 * in by putLong and every other value cast to Serializable.
 */
package ru.jaltatec.app.ui.main.sections.feed.views;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import ru.jaltatec.app.R;
import ru.jaltatec.app.core.networking.responses.Post;
import ru.jaltatec.app.core.networking.responses.RecentMark;

/** The actions of feedFragment in feed_navigation_graph (written in the form Safe Args generates). */
public class FeedFragmentDirections {
  /**
   * Private, so only the static factories are used.
   */
  private FeedFragmentDirections() {
  }

  @NonNull
  public static ActionFeedFragmentToMarkDetailsFragment actionFeedFragmentToMarkDetailsFragment(long personId,
      long groupId, @NonNull RecentMark recentMark) {
    return new ActionFeedFragmentToMarkDetailsFragment(personId, groupId, recentMark);
  }

  @NonNull
  public static ActionFeedFragmentToPostDetailsFragment actionFeedFragmentToPostDetailsFragment(@NonNull Post newPost) {
    return new ActionFeedFragmentToPostDetailsFragment(newPost);
  }

  /** Arguments kept by name, put into the Bundle by their type. */
  private abstract static class Action implements NavDirections {
    /**
     * Keyed by argument name; the getters cast values back out of it, so each key they read is put
     * by the constructor.
     */
    final HashMap<String, Object> arguments = new HashMap<>();

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      for (String key : arguments.keySet()) {
        Object value = arguments.get(key);
        // personId and groupId are boxed to Long when stored, so they take this branch, while
        // RecentMark and Post take the Serializable one.
        if (value instanceof Long) {
          __result.putLong(key, (Long) value);
        } else {
          __result.putSerializable(key, (Serializable) value);
        }
      }
      return __result;
    }
  }

  public static class ActionFeedFragmentToMarkDetailsFragment extends Action {
    ActionFeedFragmentToMarkDetailsFragment(long personId, long groupId, @NonNull RecentMark recentMark) {
      // Checked at runtime too, since Java callers are not held to the @NonNull annotation.
      if (recentMark == null) {
        throw new IllegalArgumentException("Argument \"recentMark\" is marked as non-null but was passed a null value.");
      }
      arguments.put("personId", personId);
      arguments.put("groupId", groupId);
      arguments.put("recentMark", recentMark);
    }

    public long getPersonId() {
      // Unboxes the Long stored by the constructor, which always puts this key, so the value is
      // never null.
      return (long) arguments.get("personId");
    }

    public long getGroupId() {
      return (long) arguments.get("groupId");
    }

    @NonNull
    public RecentMark getRecentMark() {
      return (RecentMark) arguments.get("recentMark");
    }

    @Override
    public int getActionId() {
      return R.id.action_feedFragment_to_markDetailsFragment;
    }
  }

  public static class ActionFeedFragmentToPostDetailsFragment extends Action {
    ActionFeedFragmentToPostDetailsFragment(@NonNull Post newPost) {
      if (newPost == null) {
        throw new IllegalArgumentException("Argument \"newPost\" is marked as non-null but was passed a null value.");
      }
      arguments.put("newPost", newPost);
    }

    @NonNull
    public Post getNewPost() {
      return (Post) arguments.get("newPost");
    }

    @Override
    public int getActionId() {
      return R.id.action_feedFragment_to_postDetailsFragment;
    }
  }
}
