#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class paths, and runs Debian's aapt to make the R classes and the
# resource apk that Robolectric loads.
set -euo pipefail
framework=$1
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes"

res_args=(-S src/main/res)
packages=de.blinkt.openvpn
for scope in main test; do
    [ "$scope" = main ] && out="$t/classes" || out="$t/test-classes"
    for aar in "$t/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        # the test folder holds the main AARs too: only test-only ones are taken from it
        [ "$scope" = test ] && [ -e "$t/aars/main/$(basename "$aar")" ] && continue
        dir="$t/aar/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        [ "$scope" = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt (v1) reads <item type="id"/>, not aapt2's <id/>
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            packages="$packages:$pkg"
        fi
    done
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework" \
    "${res_args[@]}" -A src/main/assets \
    -J "$t/generated-sources/r" \
    --custom-package com.valtavo.smartagent --extra-packages "$packages" \
    -F "$t/resources.ap_"
