#!/usr/bin/env bash
# Android build steps for Maven, run by maven-antrun-plugin in generate-sources, after
# maven-dependency-plugin has copied the AARs into target/aar/main (compile+runtime) and target/aar/test.
#   android-res.sh <project basedir> <project build dir> <app package>
# Makes:
#   target/aar/*/**/<name>/                  each AAR unzipped
#   target/classes, target/test-classes      + the classes of each AAR's classes.jar and libs/*.jar
#   target/generated-sources/aapt/**/R.java  R for the app and for every library package (--extra-packages)
#   target/android/resources.ap_             compiled resources + binary manifest + assets (Robolectric binary mode)
#   target/test-classes/com/android/tools/test_config.properties   tells Robolectric where all that is
# Needs: apt-get install aapt android-framework-res unzip (.ci/run installs them)
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
ASSETS=$BASE/src/main/assets
GEN=$OUT/generated-sources/aapt
APK=$OUT/android/resources.ap_

command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

# Maven puts no AAR on a class path: unzip each one, then its classes into an output directory.
# target/aar/test holds all AARs (scope test = everything); only those not in target/aar/main go to test-classes.
aars() { # <aar root> [<aar root to skip>]: the AAR files to handle
  (cd "$1" && find . -name '*.aar' | sort) | while IFS= read -r rel; do
    [ -n "${2:-}" ] && [ -f "$2/$rel" ] && continue
    echo "$1/${rel#./}"
  done
}
classes() { # <class output dir> <aar>...: unzip each AAR next to itself, its jars into the output dir
  local out=$1; shift; mkdir -p "$out"
  for aar in "$@"; do
    d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
  done
  rm -f "$out/META-INF/MANIFEST.MF"
}
mapfile -t main_aars < <(aars "$OUT/aar/main")
mapfile -t test_aars < <([ -d "$OUT/aar/test" ] && aars "$OUT/aar/test" "$OUT/aar/main")
classes "$OUT/classes" "${main_aars[@]}"
classes "$OUT/test-classes" "${test_aars[@]}"

# AAR resources are written for aapt2; rewrite three constructs aapt v1 rejects:
#   <id name="x"/>                              -> <item type="id" name="x"/>
#   <attr format="..." name="android:x"/> in a declare-styleable -> no format (v1: "already been defined")
#   "@id/x" used before the "@+id/x" that declares it (aapt2 allows it) -> "@+id/x"
find "$OUT/aar/main" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr [^>]*name="android:/s/ format="[^"]*"//' {} +
find "$OUT/aar/main" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

# App resources first: with several -S, aapt v1 treats the first as the base and the rest as overlays,
# earlier ones winning. Each AAR that has resources also gets an R class of its own package.
res_args=(-S "$BASE/src/main/res")
pkgs=()
while IFS= read -r m; do
  d=$(dirname "$m")
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  if [ -n "$p" ] && [ -s "$d/R.txt" ] && [ "$p" != "$PKG" ]; then pkgs+=("$p"); fi
done < <(find "$OUT/aar/main" -name AndroidManifest.xml | sort)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
asset_args=(); [ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" "${asset_args[@]}" \
  -J "$GEN" --extra-packages "$extra" -F "$APK"

cfg=$OUT/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$APK
android_custom_package=$PKG
CFG
