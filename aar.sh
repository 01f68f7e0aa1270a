#!/usr/bin/env bash
# Build step run by maven-antrun-plugin in generate-sources: unpacks the AARs that Maven resolved,
# links all resources with Debian's aapt into R classes and target/resources.ap_, puts the AARs'
# classes on the class paths and writes Robolectric's test_config.properties.
# Arguments: the main AARs, then the test AARs, each a space-separated list.
set -euo pipefail
cd "$(dirname "$0")"
main_aars=$1
test_aars=$2
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"

unpack() { # unzip one AAR into target/aar/<name>/ and echo that folder
  local dir="$out/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$dir"
  echo "$dir"
}

res_args=()
packages=(com.like.view)
for aar in $main_aars; do
  dir=$(unpack "$aar")
  unzip -qo "$dir/classes.jar" -d "$out/classes"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -d "$dir/res" ] || continue
  # Debian's aapt (v1) rejects a few newer forms: patch them in the unpacked copy.
  find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
  find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#@id/#@+id/#g' {} +
  res_args+=(-S "$dir/res")
done
for aar in $test_aars; do
  dir=$(unpack "$aar")
  unzip -qo "$dir/classes.jar" -d "$out/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"

top=$(pwd)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$out/resources.ap_
android_custom_package=com.miteto.animewallpaper4k
PROPS
