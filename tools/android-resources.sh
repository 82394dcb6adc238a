#!/usr/bin/env bash
# Unpacks the support library AARs (classes onto the class path, res/ to aapt), makes R in
# package unnamed with Debian's aapt, and points Robolectric at the packed resources.
# Run by Maven in generate-sources: tools/android-resources.sh <target dir>
set -e
T="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" src/main/assets
RES=()
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  if [ ! -d "$T/aar/$n" ]; then
    unzip -qo "$f" -d "$T/aar/$n"
    if [ -f "$T/aar/$n/classes.jar" ]; then unzip -qo "$T/aar/$n/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  fi
  if [ -d "$T/aar/$n/res" ]; then RES+=(-S "$T/aar/$n/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I "$FRAMEWORK" --custom-package unnamed \
  --extra-packages android.support.design:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout:android.support.compat:android.support.transition \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
B=$(pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=unnamed\n' \
  "$T/resources.ap_" "$B/src/main/AndroidManifest.xml" "$B/src/main/assets" > "$T/test-classes/com/android/tools/test_config.properties"
