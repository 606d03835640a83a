#!/bin/bash
# Unpacks the AAR dependencies onto the class path and links the app's resources with Debian's aapt:
# R classes go to target/generated-sources/r, the linked resources and assets to target/app.ap_.
set -e
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=""
PKGS="com.zalladex.grammarlib"
unpack() { # aar, class folder
    local d=$T/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2" -x "META-INF/*" 2>/dev/null
    done
    if [ -d "$d/res" ]; then
        # two lossless rewrites that aapt 1 needs
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' {} +
        RES="$RES -S $d/res"
    fi
    local pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -f "$d/classes.jar" ] && [ "$pkg" != "androidx.cardview" ] \
        && unzip -p "$d/classes.jar" | grep -aq "${pkg//./\/}/R\\$"; then
        PKGS="$PKGS:$pkg"
    fi
}
for a in $T/aars/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aars/test/*.aar; do unpack "$a" $T/test-classes; done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res $RES -A src/main/assets -I $FRAMEWORK \
    -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/app.ap_
