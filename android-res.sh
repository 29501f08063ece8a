#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that target/aar holds, puts their classes on
# the classpath, and makes R and target/resources.ap_ from src/main/res with aapt.
# Usage: bash android-res.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
here=$(pwd)

res_args=(-S "$here/src/main/res")
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # The support library's classes go with the app's; Robolectric's own AARs only to the tests.
    case "$name" in
        com.android.support.*) classes="$target/classes" ;;
        *) classes="$target/aar-test-classes" ;;
    esac
    mkdir -p "$classes"
    (cd "$classes" && jar xf "$dir/classes.jar")
    case "$name" in
        *.design-*|*.appcompat-v7-*|*.recyclerview-v7-*|*.transition-*) res_args+=(-S "$dir/res") ;;
    esac
done

packages=android.support.design:android.support.v7.appcompat:android.support.v7.recyclerview
packages+=:android.support.transition:android.support.v4:android.support.compat:android.support.coreui
packages+=:android.support.coreutils:android.support.fragment:android.support.mediacompat
packages+=:android.support.graphics.drawable:android.support.graphics.drawable.animated

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$here/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
    -F "$target/resources.ap_"

# Robolectric finds the app's resources through this file on the test classpath.
config="$target/aar-test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_custom_package=id.sch.mulia.kymmobile
EOF
