#!/bin/bash
# Puts the AARs' classes on the class paths and compiles the resources with Debian's aapt into R
# (target/generated-sources/r) and into target/resources.ap_, the package Robolectric reads.
set -e
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# unpack AAR $1 into target/aar/x, its jars into folder $2; prints the AAR's folder
unpack() {
    local dir="$T/aar/x/$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$1")
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$j" ] && (cd "$2" && jar xf "$j")
        done
        rm -rf "$2/META-INF"
    fi
    echo "$dir"
}

RES=()
PACKAGES=()
for aar in "$T"/aar/main/*.aar; do
    dir=$(unpack "$aar" "$T/classes")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    PACKAGES+=("$package")
    if [ -d "$dir/res" ] && [[ $package != android.support* ]]; then
        sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$dir"/res/values*/*.xml 2>/dev/null || true
        RES+=(-S "$dir/res")
    fi
done
for aar in "$T"/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes" > /dev/null
done

aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
EOF
