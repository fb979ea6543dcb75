#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the support library's AARs (their classes into the class
# folders, their res/ for aapt), then has Debian's aapt make R.java and the resource APK that
# Robolectric reads (through com/android/tools/test_config.properties). aapt runs again only when
# the manifest, res/ or assets/ change.
set -euo pipefail
cd "$(dirname "$0")"
t=target
for scope in main test; do
  for f in $t/aars-$scope/*.aar; do
    d=$t/aar/$scope/$(basename "$f" .aar)
    [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
    [ "$scope" = main ] && out=$t/classes || out=$t/test-classes
    [ -f "$d/classes.jar" ] && unzip -qn "$d/classes.jar" -d "$out"
  done
done
apk=$t/resources.apk
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.loopvideo
END
if [ -f $apk ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer $apk)" ]; then
  exit 0
fi
res=() pkgs=()
for d in $t/aar/main/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J $t/generated-sources/r -F $apk
