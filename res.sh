#!/usr/bin/env bash
# Unpacks each AAR's classes into target/classes and makes R and target/resources.ap_ with Debian's
# aapt from src/main/res and the AARs' res folders. The pom runs it at generate-sources.
set -eu
cd "$(dirname "$0")"
res=(-S src/main/res)
for aar in target/aar/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages androidx.core:androidx.fragment \
  -J target/generated-sources/r -F target/resources.ap_
