#!/usr/bin/env bash
# Unpacks the app's AARs onto the class paths and links their resources with the app's (aapt2),
# giving target/generated-sources/r (R of the app and of each library), target/app-res.apk and
# Robolectric's test_config.properties. Called by the pom in generate-sources; arg 1 = target dir.
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Another set of AARs leaves no stale library classes behind.
if ! cmp -s "$T/aar-test.txt" "$T/aar-test.done"; then rm -rf "$T/aar-classes" "$T/classes" "$T/test-classes" "$T/generated-sources/r"; fi
mkdir -p "$T/aar" "$T/aar-classes" "$T/res" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar, classes dir
    local aar=$1 out=$T/aar/$(basename "$1" .aar)
    if [ ! -d "$out" ]; then
        mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
        for jar in "$out/classes.jar" "$out"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
        done
    fi
    [ -d "$out/classes" ] && cp -r "$out/classes/." "$2/"
    return 0
}

main_aars=$(tr ':' '\n' < "$T/aar-main.txt")
packages=()
flats=()
for aar in $main_aars; do
    unpack "$aar" "$T/aar-classes"
    out=$T/aar/$(basename "$aar" .aar)
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        zip=$T/res/$(basename "$aar" .aar).zip
        [ -f "$zip" ] || aapt2 compile --dir "$out/res" -o "$zip"
        flats+=("$zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
done
cp -r "$T/aar-classes/." "$T/classes/"
cp "$T/aar-test.txt" "$T/aar-test.done"
for aar in $(tr ':' '\n' < "$T/aar-test.txt"); do
    case " $main_aars " in *" $aar "*) ;; *) unpack "$aar" "$T/test-classes" ;; esac
done

rm -f "$T/res/app.zip"
aapt2 compile --dir "$ROOT/src/main/res" -o "$T/res/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$T/app-res.apk" -I "$FRAMEWORK" --manifest "$ROOT/src/main/AndroidManifest.xml" \
    --auto-add-overlay --java "$T/generated-sources/r" --extra-packages "$extra" \
    -A "$ROOT/src/main/assets" "${flats[@]}" -R "$T/res/app.zip"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/app-res.apk
android_custom_package=com.alvirix.apps.android
PROPS
