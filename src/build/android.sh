#!/usr/bin/env bash
# Android resource/AAR step for a Maven build (no Gradle, no SDK):
#  1. rewrite the unzipped AARs' (target/aar/main/*/res) values for aapt v1
#  2. aapt (Debian's, v1): R.java for the app package and every library package that has resources,
#     plus a resources apk (target/resources.ap_) that Robolectric loads
#  3. view-binding classes for the layouts that have no checked-in binding (viewbinding.py)
#  4. target/test-classes/com/android/tools/test_config.properties for Robolectric's binary resource mode
# Env: BASEDIR TARGET APP_PACKAGE ANDROID_JAR [AAPT_EXTRA]
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${APP_PACKAGE:?}" "${ANDROID_JAR:?}"
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "android.sh: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }

# AARs are built for aapt2; Debian's aapt (v1) needs a few rewrites of their values*.xml
sanitize_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  # aapt2 <macro> (material >= 1.9): inline them
  if grep -rqs '<macro ' "$1"; then python3 "$BASEDIR/src/build/inline-macros.py" "$1"; fi
  # aapt2 accepts forward references to ids declared later in a layout; aapt v1 wants @+id
  find "$1" \( -path '*/layout*/*.xml' -o -path '*/menu*/*.xml' -o -path '*/xml*/*.xml' \) -type f -print0 \
    | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

# AARs were unzipped by the pom's aar-classpath step; fix their res/ once for aapt v1
MAIN_AARS=$(cat "$TARGET/aar/main.txt")   # written by the pom's aar-classpath step, in resolution order
for dir in $MAIN_AARS; do
  if [ ! -f "$dir/.sanitized" ] || [ "$dir/.stamp" -nt "$dir/.sanitized" ]; then
    sanitize_res "$dir/res"; touch "$dir/.sanitized"
  fi
done

# ---- aapt ----
# assets: the app's first, then each AAR's (first one wins), into one folder (aapt -A and Robolectric)
MERGED_ASSETS="$TARGET/merged-assets"
rm -rf "$MERGED_ASSETS"; mkdir -p "$MERGED_ASSETS"
for a in "$BASEDIR/src/main/assets" $(for d in $MAIN_AARS; do echo "$d/assets"; done); do
  if [ -d "$a" ]; then cp -rnp "$a/." "$MERGED_ASSETS/"; fi
done
ASSET_ARGS=()
[ -n "$(ls -A "$MERGED_ASSETS")" ] && ASSET_ARGS+=(-A "$MERGED_ASSETS")

RES_ARGS=(-S "$BASEDIR/src/main/res")   # first -S wins: the app, then the AARs in resolution order
PKGS=()
for dir in $MAIN_AARS; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    # only packages that have resources (R.txt not empty) need an R class
    if [ -s "$dir/R.txt" ] && [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
  fi
done

GEN="$TARGET/generated-sources/r"
APK="$TARGET/resources.ap_"
# skip when nothing changed since the last run
if [ -f "$APK" ] && [ -z "$(find "$BASEDIR/src/main/res" "$BASEDIR/src/main/AndroidManifest.xml" "$TARGET/aar/main.txt" "$BASEDIR/src/build" -newer "$APK" -print -quit)" ] \
   && [ -z "$(find "$MERGED_ASSETS" -type f -newer "$APK" -print -quit)" ]; then
  echo "android.sh: resources up to date"
else
  rm -rf "$GEN"; mkdir -p "$GEN"
  echo "+ $AAPT package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml ${#RES_ARGS[@]}/2 -S dirs ${#ASSET_ARGS[@]}/2 -A dirs -I $ANDROID_JAR -J $GEN --custom-package $APP_PACKAGE -F $APK --output-text-symbols $TARGET ${AAPT_EXTRA:-}"
  "$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
    -M "$BASEDIR/src/main/AndroidManifest.xml" \
    "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
    -I "$ANDROID_JAR" \
    -J "$GEN" --custom-package "$APP_PACKAGE" \
    --output-text-symbols "$TARGET" \
    -F "$APK" ${AAPT_EXTRA:-}
  # Library R classes. aapt --extra-packages would write the whole R (here ~4800 fields, 2 MB of Java)
  # once per library package. Instead: make the app R's nested classes non-final and give each library
  # package an R whose nested classes extend them. Library bytecode reads its R fields with getstatic,
  # which the JVM resolves through superclasses.
  APP_R="$GEN/${APP_PACKAGE//.//}/R.java"
  sed -i -E 's/public static final class ([a-z_]+) \{/public static class \1 {/' "$APP_R"
  TYPES=$(sed -n -E 's/^ *public static class ([a-z_]+) \{.*/\1/p' "$APP_R")
  # the code also names the app's R as kz.kundelik.mobile.R (its application id) and ru.jaltatec.esiaauthorizator.R
  for pkg in "${PKGS[@]}" kz.kundelik.mobile ru.jaltatec.esiaauthorizator; do
    [ "$pkg" = "$APP_PACKAGE" ] && continue
    d="$GEN/${pkg//.//}"; mkdir -p "$d"
    { echo "package $pkg;"; echo "public final class R {"
      for t in $TYPES; do echo "  public static final class $t extends $APP_PACKAGE.R.$t {}"; done
      echo "}"; } > "$d/R.java"
  done
fi

# ---- view binding ----
python3 "$BASEDIR/src/build/viewbinding.py" "$BASEDIR/src/main/res" "$BASEDIR/src/main/java" "$GEN"

# ---- Robolectric binary resources: com/android/tools/test_config.properties ----
CFG="$TARGET/test-classes/com/android/tools"
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_merged_assets=$MERGED_ASSETS
android_custom_package=$APP_PACKAGE
PROPS
