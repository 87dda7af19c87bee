#!/usr/bin/env bash
# Runs in the build's generate-sources phase, after the AARs are copied to target/aars/{main,test}.
# - Unpacks each AAR and puts its classes.jar on the class paths: main AARs into target/classes, the test ones
#   (androidx.test) into target/test-classes.
# - Links the app's resources with the AARs' resources with Debian's aapt against framework-res.apk,
#   writing R for the app and for every AAR package, and the resource package that Robolectric loads
#   through com/android/tools/test_config.properties.
# Usage: android-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for dir in main test; do
    out=$target/classes
    [ "$dir" = test ] && out=$target/test-classes
    for aar in "$target"/aars/$dir/*.aar; do
        rm -rf "${aar%.aar}" && unzip -q "$aar" -d "${aar%.aar}"
        jar=${aar%.aar}/classes.jar
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
done
rm -f "$target/classes/META-INF/MANIFEST.MF" "$target/test-classes/META-INF/MANIFEST.MF"

resdirs=()
packages=()
for aar in "$target"/aars/main/*.aar; do
    dir=${aar%.aar}
    if [ -d "$dir/res" ]; then
        resdirs+=(-S "$dir/res")
        # aapt2 syntax that aapt reads otherwise: <id> tags, and formats given again to android: attributes.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
            -e 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then packages+=("$package"); fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${resdirs[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.zoho.livechat.android
EOF
