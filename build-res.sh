#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the AARs in target/aar on the class path,
# compiles the app's and their resources with Debian's aapt into the resource APK that
# Robolectric loads, and writes the R classes of the library packages.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/generated-sources/r $t/classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    unzip -qo "$jar" -d $t/classes
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  # Material's classes are only compiled against; its res needs a newer aapt.
  if [ -d "$d/res" ] && [[ $d != */material-* ]]; then
    # This aapt takes ids only in the <item type="id"> form, no format on android: attrs and
    # unitless dimens only as floats.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's|<dimen name="\([^"]*\)">\([0-9.]*\)</dimen>|<item type="dimen" format="float" name="\1">\2</item>|g' \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    res+=(-S "$d/res")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -e '^com.lorlaro.mobile$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
# These two R classes are committed with their ids.
rm -rf $t/generated-sources/r/com/lorlaro/mobile $t/generated-sources/r/com/google/android/play/corecommon
cat > $t/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lorlaro.mobile
EOF
