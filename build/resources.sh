#!/usr/bin/env bash
# Generates the R classes and the resource package with Debian's aapt (called by the pom in generate-sources).
# Unpacks each AAR dependency: its classes.jar goes into target/classes (compile classpath), its res/ and
# manifest package go to aapt, with the fonts as assets. Also writes Robolectric's test_config.properties.
set -euo pipefail
framework="$1"
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
mkdir -p "$t/aar" "$t/assets/fonts" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S "$root/src/main/res")
# The fonts SetFont loads from the assets, taken from Debian's fonts-lato and fonts-lohit-gujr.
cp /usr/share/fonts/truetype/lato/Lato-Regular.ttf "$t/assets/fonts/lato_regular.ttf"
cp /usr/share/fonts/truetype/lohit-gujarati/Lohit-Gujarati.ttf "$t/assets/fonts/guj.ttf"
packages="edu.lannerel.bps"
for aar in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*'; done
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages="$packages:$p"
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  -A "$t/assets" -J "$t/generated-sources/r" --custom-package edu.lannerel.concept --extra-packages "$packages" \
  -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=edu.lannerel.concept
PROPS
