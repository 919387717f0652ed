#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aar, puts their classes into the build, and runs
# Debian's aapt over the manifest, src/main/res and the AARs' res/ to make R and the resources
# apk that Robolectric loads.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aars" "$out/classes" "$out/test-classes" "$out/generated-sources/r"

res_args=() packages=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aars/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    # androidx.test's classes serve the tests alone
    case "$name" in monitor-*|core-*|espresso-*|annotation-experimental-*|tracing-*|concurrent-*) dest="$out/test-aar-classes";; *) dest="$out/classes";; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$dest"
    done
  fi
  case "$name" in monitor-*|core-*|espresso-*|annotation-experimental-*|tracing-*|concurrent-*) continue;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# R packages that the first commit's files import
packages+=(com.dradatro.android.common com.dradatro.android.friends com.dradatro.android.onboarding)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

stamp="$out/resources.ap_"
if [ ! -f "$stamp" ] || [ -n "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/build/resources.sh" -newer "$stamp" -print -quit)" ]; then
  rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$fw" -J "$out/generated-sources/r" -F "$stamp" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
fi

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$stamp
android_merged_assets=$base/src/main/assets
android_custom_package=com.dradatro.android.mountainbike.lite
PROPS
