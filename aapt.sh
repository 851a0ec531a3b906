#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied, puts their
# classes on the main or test class path, and has Debian's aapt compile src/main/res with the
# AARs' resources into R classes and the resource APK that Robolectric reads.
set -eu
B=$1
res=(-S src/main/res)
pkgs=unnamed
unpack() { # <folder of AARs> <classes folder> <collect resources: 1|0>
    mkdir -p "$2"
    for a in $(find "$1" -name '*.aar' 2>/dev/null | sort); do
        d=${a%.aar}
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
        done
        if [ "$3" = 1 ]; then
            [ -d "$d/res" ] && res+=(-S "$d/res")
            pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        fi
    done
}
unpack "$B/aar" "$B/classes" 1
unpack "$B/aar-test" "$B/test-classes" 0
mkdir -p "$B/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    -J "$B/generated-sources/r" --extra-packages "$pkgs" -F "$B/resources.ap_"
