#!/bin/bash
# Unpacks the AAR dependencies that Maven copied to target/aars: their classes go into
# target/classes, their resources go to aapt, which writes R for the app and the libraries that
# use their own R, and packs target/resources.ap_ for Robolectric.
set -e
target="$1"; gen="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$gen" "$target/aar"
res_args=()
for aar in "$target"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
    fi
    # AndroidX resources clash with the support library's; their R classes come from the same names.
    case "$name" in androidx.*) continue ;; esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
packages=android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.constraint:com.airbnb.lottie:com.nispok.snackbar:android.support.coreui:android.support.fragment
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$gen" -F "$target/resources.ap_"
