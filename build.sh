#!/bin/bash
# Run by Maven in the validate phase: puts the AARs' classes in target/classes, makes R for the app
# and each library with Debian's aapt, and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
T=target
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=$T/aar
mkdir -p $T/classes/com/android/tools $T/gen
res="-S src/main/res" pkgs=""
for f in $T/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m -J $T/gen -M src/main/AndroidManifest.xml $res --auto-add-overlay \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -F $T/app.apk
javac -nowarn -source 8 -target 8 -d $T/classes $(find $T/gen -name R.java)
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=%s/app.apk\n' $T \
  > $T/classes/com/android/tools/test_config.properties
