/*
 * Moves the one required Post argument of the post details screen between a Bundle or
 * SavedStateHandle and a typed object. fromBundle and fromSavedStateHandle read the "newPost" key
 * and reject a missing or null post. toBundle and toSavedStateHandle write it back under the same
 * key, and Builder creates an instance or copies one. The values live in a raw HashMap keyed by
 * argument name, and equals, hashCode and toString read it through getNewPost.
 */
package ru.jaltatec.app.ui.main.sections.post.views;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

import ru.jaltatec.app.core.networking.responses.Post;

/** Navigation arguments of postDetailsFragment (feed_navigation_graph): the post to show, required. */
public class PostDetailsFragmentArgs implements NavArgs {
  /**
   * The public factories and a Builder given a Post always fill this map with "newPost"; the
   * private no-arg constructor leaves it empty until a factory adds the key.
   */
  private final HashMap arguments = new HashMap();

  private PostDetailsFragmentArgs() {
  }

  /**
   * Copies the entries, so a later setNewPost on the Builder does not reach an instance it already
   * built.
   */
  private PostDetailsFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static PostDetailsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PostDetailsFragmentArgs __result = new PostDetailsFragmentArgs();
    // Sets the class loader before reading, so the Post stored in the bundle can be rebuilt with
    // the app's classes.
    bundle.setClassLoader(PostDetailsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("newPost")) {
      // Checks that Post can be stored in a Bundle at all; otherwise the read fails with
      // UnsupportedOperationException instead of a cast error.
      if (Parcelable.class.isAssignableFrom(Post.class) || Serializable.class.isAssignableFrom(Post.class)) {
        Post newPost;
        newPost = (Post) bundle.get("newPost");
        if (newPost == null) {
          throw new IllegalArgumentException("Argument \"newPost\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("newPost", newPost);
      } else {
        throw new UnsupportedOperationException(Post.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"newPost\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static PostDetailsFragmentArgs fromSavedStateHandle(@NonNull SavedStateHandle savedStateHandle) {
    PostDetailsFragmentArgs __result = new PostDetailsFragmentArgs();
    // Unlike fromBundle, no class loader is set and no Parcelable check is made before reading
    // from the handle.
    if (savedStateHandle.contains("newPost")) {
      Post newPost;
      newPost = savedStateHandle.get("newPost");
      if (newPost == null) {
        throw new IllegalArgumentException("Argument \"newPost\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("newPost", newPost);
    } else {
      throw new IllegalArgumentException("Required argument \"newPost\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Post getNewPost() {
    // Can be null only on an instance whose map lacks the key, which neither factory nor the
    // Post-taking Builder produces.
    return (Post) arguments.get("newPost");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("newPost")) {
      Post newPost = (Post) arguments.get("newPost");
      // The newPost == null case still goes through putParcelable, so the key is written even with
      // a null value. With a Parcelable Post, the Serializable branch is never reached.
      if (Parcelable.class.isAssignableFrom(Post.class) || newPost == null) {
        __result.putParcelable("newPost", (Parcelable) Parcelable.class.cast(newPost));
      } else if (Serializable.class.isAssignableFrom(Post.class)) {
        __result.putSerializable("newPost", (Serializable) Serializable.class.cast(newPost));
      } else {
        throw new UnsupportedOperationException(Post.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("newPost")) {
      Post newPost = (Post) arguments.get("newPost");
      if (Parcelable.class.isAssignableFrom(Post.class) || newPost == null) {
        __result.set("newPost", (Parcelable) Parcelable.class.cast(newPost));
      } else if (Serializable.class.isAssignableFrom(Post.class)) {
        __result.set("newPost", (Serializable) Serializable.class.cast(newPost));
      } else {
        throw new UnsupportedOperationException(Post.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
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
    PostDetailsFragmentArgs that = (PostDetailsFragmentArgs) object;
    // Two instances differ if only one of them holds the key; only then are the posts compared
    // with Post.equals.
    if (arguments.containsKey("newPost") != that.arguments.containsKey("newPost")) {
      return false;
    }
    if (getNewPost() != null ? !getNewPost().equals(that.getNewPost()) : that.getNewPost() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Seeded with 1 and multiplied by 31, as for a one-element list. A null post adds 0, giving 31
    // * 1 + 0 = 31.
    result = 31 * result + (getNewPost() != null ? getNewPost().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PostDetailsFragmentArgs{"
        + "newPost=" + getNewPost()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(@NonNull Post newPost) {
      if (newPost == null) {
        throw new IllegalArgumentException("Argument \"newPost\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("newPost", newPost);
    }

    /**
     * Copies the original's entries, so setNewPost on this builder leaves the original unchanged.
     */
    public Builder(@NonNull PostDetailsFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public PostDetailsFragmentArgs build() {
      PostDetailsFragmentArgs result = new PostDetailsFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setNewPost(@NonNull Post newPost) {
      if (newPost == null) {
        throw new IllegalArgumentException("Argument \"newPost\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("newPost", newPost);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Post getNewPost() {
      return (Post) arguments.get("newPost");
    }
  }
}
