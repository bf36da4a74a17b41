#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes into target/classes, makes R and the
# resource package with Debian's aapt, builds the native libraries and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
aarres=$target/aar-res
mkdir -p "$target/classes" "$gen" "$aarres" "$target/native" "$target/assets"
framework=/usr/share/android-framework-res/framework-res.apk

# 1. classes and resources of each AAR
packages=()
resdirs=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aarres/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes"; fi
    if [ -d "$dir/res" ]; then
      # forms Debian's aapt (aapt1) does not read
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
      find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    resdirs+=(-S "$dir/res")
  fi
done

# 2. R for the app and every AAR package, and the resource package
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"

# 3. native libraries: each folder src/main/cpp/NAME or stubs/native/NAME becomes libNAME.so
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for src in "$base"/src/main/cpp/*/ "$base"/stubs/native/*/; do
  [ -d "$src" ] || continue
  name=$(basename "$src")
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$target/native/lib$name.so" "$src"*.c -lm -lpthread
done

# 4. where Robolectric finds the app's manifest and resources
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.velnenor.extmonitorapp
PROPS
