#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths and makes R
# and the resources apk with Debian's aapt (generate-sources phase of pom.xml).
# Usage: aar.sh <build dir> <framework-res.apk>
set -e
T="$1"; FW="$2"; BASE="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aars/x"
RES=(); PKGS=()
unpack() { # aar, classes dir
    local d="$T/aars/x/$(basename "$1" .aar)"
    if [ ! -d "$d" ]; then
        unzip -q -o "$1" -d "$d"
        # aapt v1 rejects <id name="x"/> in values
        if [ -d "$d/res" ]; then
            find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        fi
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$2"
    done
    if [ "$2" = "$T/classes" ] && [ -s "$d/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        [ -d "$d/res" ] && RES+=(-S "$d/res")
    fi
    return 0
}
for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aars/all/*.aar; do
    [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
    -S "$BASE/src/main/res" "${RES[@]}" --extra-packages "$EXTRA" \
    -J "$T/generated-sources/r" -F "$T/resources.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.apk
android_custom_package=com.zalradex.pikkulab
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
PROPS
