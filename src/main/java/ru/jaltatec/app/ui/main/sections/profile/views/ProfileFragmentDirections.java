/*
 * Builds the NavDirections that the profile screen hands to the NavController for its three
 * actions. The FAQ and push-check actions carry only an action id. The language action also
 * carries the language list as a Bundle argument.
 */
package ru.jaltatec.app.ui.main.sections.profile.views;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import ru.jaltatec.app.R;
import ru.jaltatec.app.ui.main.sections.profile.dialogs.SelectLanguageDialogFragment;

/** The actions of profileFragment in profile_navigation_graph (written in the form Safe Args generates). */
public class ProfileFragmentDirections {
  /**
   * Not instantiable; only the static factories are used.
   */
  private ProfileFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionProfileFragmentToFaqFragment() {
    return new ActionOnlyNavDirections(R.id.action_profileFragment_to_faqFragment);
  }

  @NonNull
  public static NavDirections actionProfileFragmentToCheckPushFragment2() {
    return new ActionOnlyNavDirections(R.id.action_profileFragment_to_checkPushFragment2);
  }

  @NonNull
  public static ActionProfileFragmentToSelectLanguageDialogFragment actionProfileFragmentToSelectLanguageDialogFragment(
      @NonNull SelectLanguageDialogFragment.LanguagesWrapper languages) {
    return new ActionProfileFragmentToSelectLanguageDialogFragment(languages);
  }

  public static class ActionProfileFragmentToSelectLanguageDialogFragment implements NavDirections {
    private final SelectLanguageDialogFragment.LanguagesWrapper languages;

    ActionProfileFragmentToSelectLanguageDialogFragment(@NonNull SelectLanguageDialogFragment.LanguagesWrapper languages) {
      // Rejects null at construction, so getArguments always has a value to write.
      if (languages == null) {
        throw new IllegalArgumentException("Argument \"languages\" is marked as non-null but was passed a null value.");
      }
      this.languages = languages;
    }

    @NonNull
    public SelectLanguageDialogFragment.LanguagesWrapper getLanguages() {
      return languages;
    }

    @Override
    public int getActionId() {
      return R.id.action_profileFragment_to_selectLanguageDialogFragment;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      // Builds a new Bundle on each call and stores the value with putSerializable under the
      // argument name "languages".
      Bundle __result = new Bundle();
      __result.putSerializable("languages", languages);
      return __result;
    }
  }
}
