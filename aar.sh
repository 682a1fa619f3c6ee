#!/bin/sh
# Unpack the AARs Maven copied to target/aar, put their classes on the class path (target/classes),
# link app + library resources with Debian's aapt into R.java and target/resources.ap_, and point Robolectric at them.
set -e
T=target; A=$T/aar; RES="-S src/main/res"; PKGS=":tai.mengzhu.circle"
for f in $A/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  [ -s "$d/R.txt" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
# aapt2-only syntax that Debian's aapt (v1) rejects
for v in $A/*/res/values/values.xml; do sed -i -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' "$v"; done
for l in $A/*/res/layout*/*.xml; do sed -i 's/"@id\//"@+id\//g' "$l"; done
mkdir -p $T/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/resources.ap_ --extra-packages "${PKGS#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
