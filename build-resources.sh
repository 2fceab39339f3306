#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class path
# (the app's into target/classes, test-only ones into target/test-classes) and makes R and
# target/resources.ap_ with aapt, then tells Robolectric where that resource package is.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes/com/android/tools generated-sources/r
res=(-S ../src/main/res)
packages=()
for aar in aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "aar/$name"
    out=test-classes
    if [ -f "aars/main/$name.aar" ]; then
        out=classes
        [ -d "aar/$name/res" ] && res+=(-S "aar/$name/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml" | head -n 1)
        # androidx.cardview's R is kept in src/main/java with its own ids.
        [ -n "$package" ] && [ "$package" != androidx.cardview ] && packages+=("$package")
    fi
    for jar in "aar/$name/classes.jar" aar/"$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$extra" -F resources.ap_
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
