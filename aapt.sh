#!/usr/bin/env bash
# Unpacks the AAR dependencies into target/classes and compiles the app's and the libraries'
# resources with Debian's aapt into target/resources.ap_ and the R classes (called by pom.xml).
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
rm -rf "$target/aar-unpacked"
res=() packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 reads no aapt 2 <id name=".."/> items
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F "$target/resources.ap_" -m -J "$target/generated-sources/r"
