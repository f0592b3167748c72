#!/usr/bin/env bash
# Called by maven-antrun in generate-sources: android-res.sh <project.basedir> <project.build.directory>
# target/aar/*.aar (from dependency:copy) -> classes into target/classes, res -> aapt -> resources.ap_ + R.java
set -euo pipefail
P=$1; T=$2; B=$P/build
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
X=$T/aar-x; GEN=$T/generated-sources/r
rm -rf "$X" "$GEN" "$T/aapt-r" "$T/aar-classes"; mkdir -p "$X" "$GEN" "$T/aapt-r" "$T/classes" "$T/aar-classes"
for f in "$T"/aar/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qq -o "$f" 'res/*' AndroidManifest.xml R.txt classes.jar 'libs/*.jar' -d "$X/$n" 2>/dev/null || [ $? -eq 11 ]
  for j in "$X/$n/classes.jar" "$X/$n"/libs/*.jar; do   # rc 1 = warning (e.g. empty classes.jar)
    [ ! -f "$j" ] || unzip -qq -o "$j" -d "$T/aar-classes" 2>/dev/null || [ $? -le 1 ]
  done
done
# test-only AARs (Robolectric needs androidx.test:monitor): classes only, into target/test-classes
for f in "$T"/aar-test/*.aar; do
  [ -f "$f" ] || continue; mkdir -p "$T/test-classes"
  unzip -p "$f" classes.jar > "$X/test-$(basename "$f" .aar).jar"
  unzip -qq -o "$X/test-$(basename "$f" .aar).jar" -d "$T/test-classes" 2>/dev/null || [ $? -le 1 ]
done
python3 "$B/fixres.py" res "$X"/*/res
RES=(); for d in "$X"/*/res; do RES+=(-S "$d"); done
aapt package -f --auto-add-overlay --no-version-vectors -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res" -A "$P/src/main/assets" "${RES[@]}" \
  -I "$FW" -m -J "$T/aapt-r" --output-text-symbols "$T" -F "$T/resources.ap_"
APP_PKG=$(grep -o 'package="[^"]*"' "$P/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2),com.zentenix.notchscreenview
python3 "$B/fixres.py" r "$T/R.txt" "$GEN" "$APP_PKG" "$X"/*
