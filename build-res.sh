#!/bin/bash
# Turns the aars copied by maven-dependency-plugin into something javac/Robolectric can use:
#  - classes.jar (+ libs/*.jar) of compile aars  -> target/classes
#  - classes.jar of test aars (androidx.test)    -> target/test-classes
#  - aapt: R.java for the app + every aar package, and a binary resources apk
#  - com/android/tools/test_config.properties    -> target/test-classes (read by Robolectric)
set -euo pipefail; shopt -s nullglob
B="$(cd "$(dirname "$0")" && pwd)"; T="$B/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PKG=com.telrivan.csr
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

RES=(); PKGS=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"; unzip -q -o "$aar" -d "$d"
  unzip -q -o "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do unzip -q -o "$j" -d "$T/classes"; done
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/test-aars/*.aar; do
  unzip -p "$aar" classes.jar > "$T/tmp-classes.jar"
  unzip -q -o "$T/tmp-classes.jar" -d "$T/test-classes"
done
rm -f "$T/tmp-classes.jar"

EXTRA=$(IFS=:; echo "${PKGS[*]}")
# app res first: with aapt1 the first -S has precedence, later ones are overlays (--auto-add-overlay)
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${RES[@]}" \
  -A "$B/src/main/assets" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
