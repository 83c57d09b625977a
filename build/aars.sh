#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied under target/aars: their classes go into
# target/classes (test-only AARs into target/test-classes), and Debian's aapt builds the app's R
# and the R classes of the libraries whose code reads its own R, from src/main/res and each AAR's res.
set -eu
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aars/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_dirs=()
packages=()
for scope in main test; do
    [ -d "$target/aars/$scope" ] || continue
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    while IFS= read -r aar; do
        dir=$unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out"
        done
        [ "$scope" = main ] || continue
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt1 does not know <id name="x"/>
            grep -rl '<id name=' "$dir/res" --include='*.xml' | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' || true
            res_dirs+=(-S "$dir/res")
        fi
        if [ -n "$package" ] && [ -f "$dir/classes.jar" ] \
                && unzip -p "$dir/classes.jar" | grep -aq "${package//.//}/R\\$"; then
            packages+=("$package")
        fi
    done < <(find "$target/aars/$scope" -name '*.aar' | sort)
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
