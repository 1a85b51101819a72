#!/usr/bin/env bash
# Part of the build (run by maven-antrun-plugin in generate-sources): unpacks each AAR that
# maven-dependency-plugin copied to target/aars, puts its classes on the class path (main AARs in
# target/classes, test AARs in target/test-classes) and links its res with src/main/res in one aapt
# call, which writes the R class of every package and target/resources.ap_ for Robolectric.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
packages=ecommerce.plobalapps.shopify:plobalapps.android.baselib
for kind in main test; do
  out=$t/classes
  [ "$kind" = test ] && out=$t/test-classes
  for aar in "$t/aars/$kind"/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # This aapt refuses <id name="..."/> inside <resources>; the same id as an <item> links.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id /<item type="id" /g' -e 's|</id>|</item>|g' {} +
      res+=(-S "$dir/res")
      packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$packages"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=vika127.android.app
PROPS
