#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aars, puts their classes into target/classes,
# and runs Debian's aapt once: every R class (the app's and each library's) and the resource table Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/generated-sources/r
res_args=()
packages=""
for aar in target/aars/*.aar; do
    dir="target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d target/classes
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="$packages$pkg:"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "${packages%:}"
