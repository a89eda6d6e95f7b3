#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies has put
# every AAR under target/aar/<scope>/. Puts each AAR's classes on the class path, then uses aapt2
# to build R.java (app + every AAR package) and a binary resources .ap_ that Robolectric loads.
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
[ -f "$FW" ] && command -v aapt2 >/dev/null || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
A=target/android
rm -rf "$A" && mkdir -p "$A/res" target/classes target/test-classes/com/android/tools
pkgs=() overlays=()
for aar in target/aar/*/*.aar; do
  n=$(basename "$aar" .aar) && d="$A/aar/$n"
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  dest=target/classes && [[ $aar == */test/* ]] && dest=target/test-classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    aapt2 compile --dir "$d/res" -o "$A/res/$n.zip"
    overlays+=(-R "$A/res/$n.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$A/res/app.zip"
# All res as overlays, the app's last so it wins; R.java for the app and each AAR package.
aapt2 link -o "$A/resources.ap_" -I "$FW" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${overlays[@]}" -R "$A/res/app.zip" --java target/generated-sources/r \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
# Robolectric's build-system API: read from the test class path (binary resources mode).
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$A/resources.ap_
PROPS
