#!/usr/bin/env bash
# Build step before compiling: puts the classes of the unpacked AARs on the class path, links the app's
# resources with theirs through Debian's aapt into the R classes and the resource APK that Robolectric
# loads, and compiles the native library for this host.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/native
res=(-S src/main/res)
packages=landero
for file in $t/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    out=$t/classes
    case $aar in *monitor*|*espresso*) out=$t/test-classes ;; esac
    if [ -f "$aar/classes.jar" ]; then unzip -qo "$aar/classes.jar" -d $out; fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages $packages -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS

# ImgPixel-lib for this host, with the JNI headers of the JDK that runs the build (its java.home).
jdk=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
lib=$t/native/libImgPixel-lib.so
if [ ! "$lib" -nt src/main/c/ImgPixel-lib.c ]; then
    gcc -shared -fPIC -O2 -I "$jdk/include" -I "$jdk/include/linux" -o "$lib" src/main/c/ImgPixel-lib.c
fi
