#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): Maven puts no AAR on a class path, so this takes the classes out
# of each AAR that the dependency plugin copied to target/aar, and runs Debian's aapt over the app's resources and
# the AARs' resources. It writes R.java for the app and for every library package that reads its own R, and the
# resource apk that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Packages whose R the code imports though no served AAR brings it (leanback-preference is a stand-in in stubs/).
EXTRA_PACKAGES=androidx.leanback.preference
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x

res_dirs=()
packages=$EXTRA_PACKAGES
unpack() { # $1 = the AAR, $2 = where its classes go
  local name dir
  name=$(basename "$1" .aar)
  dir=$T/aar/x/$name
  if [ ! -f "$dir/.done" ] || [ "$1" -nt "$dir/.done" ] || [ ! -f "$2/.$name" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # unzip ends with 11 where a jar holds nothing but META-INF
      [ ! -f "$jar" ] || unzip -qqo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    # Debian's aapt (Android 10) reads <item type="id"> but not the newer <id> tag.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' {} +
    fi
    touch "$dir/.done" "$2/.$name"
  fi
  if [ -d "$dir/res" ]; then
    res_dirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
}
for aar in $T/aar/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -I $FRAMEWORK --extra-packages "$packages" \
  -J $T/generated-sources/r -F $T/resources.ap_
