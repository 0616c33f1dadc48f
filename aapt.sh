#!/usr/bin/env bash
# Build step (generate-sources, from pom.xml): puts the classes of the AARs that maven-dependency-plugin copied to
# target/aar on the class path (target/classes), then has Debian's aapt make R for this app and for each library whose
# code reads its own R, and the resource package (target/resources.ap_) that Robolectric loads.
set -e
cd "$(dirname "$0")"
for f in target/aar/*.aar target/aar/*.apklib target/aar-test/*.aar; do
  d=${f%.*}; [ -d "$d" ] || unzip -q -o "$f" -d "$d"
done
# The apklib's libs/ holds an old support-v4 of its own, which would shadow support-compat's.
for j in target/aar/*/classes.jar target/aar/*/libs/*.jar; do
  [[ $j == target/aar/viewpagerindicator/* ]] || unzip -q -o "$j" -d target/classes -x 'META-INF/*'
done
for j in monitor appcompat-x fragment-x lifecycle-viewmodel-x; do
  unzip -q -o target/aar-test/$j/classes.jar -d target/test-classes -x 'META-INF/*'
done

out=target/generated-sources/r
rm -rf $out; mkdir -p $out
res=(-S src/main/res -S target/aar/viewpagerindicator/res)
pkgs=com.viewpagerindicator
for d in target/aar/*/; do
  # androidx core only serves utilcode's classes; its resources repeat support-compat's.
  [ -d "$d/res" ] && [ "$d" != target/aar/core-core/ ] && [ "$d" != target/aar/viewpagerindicator/ ] || continue
  res+=(-S "$d/res")
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# As the Android build does, the packaged manifest (and so the resource table) carries the application id; R keeps
# the package com.velrotor.ui. Activities in the manifest are written with full class names.
sed 's/package="com.velrotor.ui"/package="com.latinocrush.ui"/' src/main/AndroidManifest.xml > target/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M target/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" "${assets[@]}" -J $out --custom-package com.velrotor.ui --extra-packages "$pkgs" \
  -F target/resources.ap_
# com.velrotor.ui.Manifest is committed.
rm -f $out/com/velrotor/ui/Manifest.java
