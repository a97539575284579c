#!/bin/sh
# Unpacks the AARs that Maven copied (classes onto the class paths, res for aapt),
# then runs aapt: R.java for the app and for each library package, and resources.ap_,
# and writes the test_config.properties through which Robolectric finds the app.
# Arguments: target folder, project folder, framework-res.apk, app package.
set -e
T=$1; B=$2; FW=$3; PKG=$4
U=$T/aar-unpacked
mkdir -p "$U" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
unpack() { # $1 aar, $2 class folder
  n=$(basename "$1" .aar); d=$U/$n
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    touch "$d/.done"
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # unzip exits 11 for a jar that holds nothing but META-INF
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
}
for a in "$T"/aar/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar-test/*.aar; do
  [ -f "$a" ] || continue
  [ -f "$T/aar/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done
RES="-S $B/src/main/res"; EXTRA=""
for a in "$T"/aar/*.aar; do
  d=$U/$(basename "$a" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES="$RES -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    EXTRA="$EXTRA${EXTRA:+:}$p"
  fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
  $RES -I "$FW" ${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
