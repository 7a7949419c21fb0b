#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and
# makes R and target/resources.ap_ with Debian's aapt, as Android's Gradle plugin would.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/ids $T/generated-sources/r
mkdir -p $T/classes $T/ids/values $T/generated-sources/r $T/test-classes/com/android/tools
dirs=(src/main/res)
pkgs=()
for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $T/classes
    done
    if [ -d "$d/res" ]; then
        # aapt v1 knows neither <id> elements nor format= on android: attributes.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
        dirs+=("$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
# Every @+id of every layout is declared up front, so forward @id references resolve.
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "${dirs[@]}" | sort -u |
        sed -E 's|@\+id/(.*)|<item type="id" name="\1"/>|'
    echo '</resources>'
} > $T/ids/values/ids.xml
res=()
for d in "${dirs[@]}" $T/ids; do res+=(-S "$d"); done
IFS=:
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "${pkgs[*]}"
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
