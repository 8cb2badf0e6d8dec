#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run from pom.xml.
#   android.sh main FRAMEWORK_RES: unpacks the main AARs' classes into target/classes and runs aapt
#     over the app's and the AARs' resources: R.java for every package, and target/resources.ap_.
#   android.sh test: unpacks the test AARs' classes into target/test-classes and tells Robolectric
#     where the resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=$1
target=$PWD/target

unpack() { # unpack AAR_DIR CLASSES_DIR: classes.jar and libs/*.jar of each AAR, res dirs listed
    local aar dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aars/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # exit code 11: the jar holds nothing but META-INF
            [ ! -e "$jar" ] || unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]
        done
        echo "$dir"
    done
}

if [ "$mode" = main ]; then
    mkdir -p "$target/classes" "$target/generated-sources/r"
    res_args=(-S src/main/res)
    packages=()
    for dir in $(unpack "$target/aars/main" "$target/classes"); do
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
    extra=$(IFS=:; echo "${packages[*]}")
    aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
        -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets -I "$2" \
        -J "$target/generated-sources/r" -F "$target/resources.ap_"
else
    mkdir -p "$target/test-classes/com/android/tools"
    unpack "$target/aars/test" "$target/test-classes" > /dev/null
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=adwords.fl.com.awords
PROPS
fi
