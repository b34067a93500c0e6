#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path (Maven puts no AAR there)
# and makes R and the resource APK with Debian's aapt, for javac, kotlinc and Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
unpack() {
    rm -rf "$t/aar-tmp" && mkdir -p "$t/aar-tmp" "$2"
    unzip -qo "$1" classes.jar 'libs/*.jar' -d "$t/aar-tmp" 2>/dev/null || true
    for jar in "$t"/aar-tmp/classes.jar "$t"/aar-tmp/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    return 0
}
for aar in "$t"/aars/main/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aars/test/*.aar; do
    [ -f "$t/aars/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

rm -rf "$t/car-res" && unzip -qo "$t"/aars/main/androidx.car.app.app-*.aar 'res/*' -d "$t/car-res"
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages androidx.car.app \
    -M src/main/AndroidManifest.xml -S src/main/res -S "$t/car-res/res" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixtabex
PROPS
