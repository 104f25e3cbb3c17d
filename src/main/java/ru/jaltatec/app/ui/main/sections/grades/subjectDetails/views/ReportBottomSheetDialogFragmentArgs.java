/*
 * Carries the person's and the class's report plots to the report bottom sheet, in a map keyed by
 * argument name. The Builder fills the map, toBundle writes it out as Serializable extras for
 * navigation, and fromBundle reads it back, leaving any missing key as null.
 */
package ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse;

/** The arguments of the report bottom sheet (written in the form Safe Args generates): both plots may be null. */
public class ReportBottomSheetDialogFragmentArgs implements NavArgs {
  /**
   * Holds both keys once the arguments are built or read from a bundle, even when a value is null.
   */
  private final HashMap<String, Object> arguments = new HashMap<>();

  private ReportBottomSheetDialogFragmentArgs() {
  }

  @NonNull
  public static ReportBottomSheetDialogFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ReportBottomSheetDialogFragmentArgs __result = new ReportBottomSheetDialogFragmentArgs();
    // The class loader is set before reading so that the bundle can rebuild the serialized
    // ReportDetailsResponse objects.
    bundle.setClassLoader(ReportBottomSheetDialogFragmentArgs.class.getClassLoader());
    __result.arguments.put("reportsPlot", bundle.containsKey("reportsPlot") ? (ReportDetailsResponse) bundle.get("reportsPlot") : null);
    __result.arguments.put("groupReportsPlot", bundle.containsKey("groupReportsPlot") ? (ReportDetailsResponse) bundle.get("groupReportsPlot") : null);
    return __result;
  }

  @Nullable
  public ReportDetailsResponse getReportsPlot() {
    return (ReportDetailsResponse) arguments.get("reportsPlot");
  }

  @Nullable
  public ReportDetailsResponse getGroupReportsPlot() {
    return (ReportDetailsResponse) arguments.get("groupReportsPlot");
  }

  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Null plots are written too, so fromBundle finds both keys.
    __result.putSerializable("reportsPlot", getReportsPlot());
    __result.putSerializable("groupReportsPlot", getGroupReportsPlot());
    return __result;
  }

  public static final class Builder {
    private final ReportBottomSheetDialogFragmentArgs args = new ReportBottomSheetDialogFragmentArgs();

    public Builder() {
      // Both keys start as null, so a plot that is never set reads as null rather than as a
      // missing key.
      args.arguments.put("reportsPlot", null);
      args.arguments.put("groupReportsPlot", null);
    }

    @NonNull
    public Builder setReportsPlot(@Nullable ReportDetailsResponse reportsPlot) {
      args.arguments.put("reportsPlot", reportsPlot);
      return this;
    }

    @NonNull
    public Builder setGroupReportsPlot(@Nullable ReportDetailsResponse groupReportsPlot) {
      args.arguments.put("groupReportsPlot", groupReportsPlot);
      return this;
    }

    @NonNull
    public ReportBottomSheetDialogFragmentArgs build() {
      // The map is copied into a new instance, so later setter calls on this Builder leave the
      // built arguments unchanged.
      ReportBottomSheetDialogFragmentArgs result = new ReportBottomSheetDialogFragmentArgs();
      result.arguments.putAll(args.arguments);
      return result;
    }
  }
}
