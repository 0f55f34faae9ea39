#!/bin/bash
# Run by exec-maven-plugin (generate-sources) in the project directory, after
# maven-dependency-plugin has copied the AARs to target/aar/ (test scope: target/aar-test/).
#  1. fetches Apache Cordova's framework sources from npm (once) into target/cordova/package/;
#     its page-side cordova.js joins src/main/assets/www in target/assets
#  2. unzips each AAR to target/aar*/<name>/ and its classes.jar (+ libs/*.jar) into
#     target/classes (test-scope AARs: target/test-classes)
#  3. aapt: R.java for the app and for every AAR package (--extra-packages), resource APK
#  4. writes com/android/tools/test_config.properties, which Robolectric reads from the classpath
set -euo pipefail
T=$PWD/target
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
manifest_package() { sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q;}' "$1"; }

if [ ! -d "$T/cordova/package/framework/src" ]; then
  mkdir -p "$T/cordova"
  (cd "$T/cordova" && npm pack --silent cordova-android@9.1.0 >/dev/null && tar xzf cordova-android-9.1.0.tgz)
fi

res=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  if [ ! -f "$aar" ]; then continue; fi
  d=${aar%.aar}
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  case $d in "$T"/aar-test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  mkdir -p "$out"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && jar xf "$j"); fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(manifest_package "$d/AndroidManifest.xml")"); fi
done

rm -rf "$T/assets" && mkdir -p "$T/assets"
cp -r src/main/assets/. "$T/assets/"
cp "$T/cordova/package/bin/templates/project/assets/www/cordova.js" "$T/assets/www/"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M src/main/AndroidManifest.xml "${res[@]}" -A "$T/assets" \
  -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(manifest_package src/main/AndroidManifest.xml)
EOF
