#!/usr/bin/env bash
# Called by Maven in generate-sources: puts the aars' classes on the class path, makes R and the
# resource table with aapt, and tells Robolectric where they are.
# Arguments: the local Maven repository, the support library version.
set -euo pipefail
repo=$1
support=$2
cd "$(dirname "$0")"
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar"
res_args=()
for lib in recyclerview-v7 support-compat localbroadcastmanager; do
    aar=$repo/com/android/support/$lib/$support/$lib-$support.aar
    rm -rf "$target/aar/$lib"
    unzip -q -o "$aar" -d "$target/aar/$lib"
    unzip -q -o "$target/aar/$lib/classes.jar" -d "$target/classes"
    if [ -d "$target/aar/$lib/res" ]; then
        res_args+=(-S "$target/aar/$lib/res")
    fi
done
unzip -q -o "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar -d "$target/aar/monitor"
unzip -q -o "$target/aar/monitor/classes.jar" -d "$target/test-classes"
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.recyclerview:android.support.compat \
    -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
