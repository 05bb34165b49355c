#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml). Maven puts no AAR on a class path, so this
# unpacks the AARs' classes into target/classes (test-only ones into target/test-classes), then
# makes one aapt pass over the app's and the libraries' resources: R classes for app.melvanex and
# every library package, compiled before Kotlin runs, and the resource apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
packages=()
for kind in main test; do
    for aar in $t/aars/$kind/*.aar; do
        dir=$t/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        out=$t/classes; [ $kind = test ] && out=$t/test-classes
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        if [ $kind = main ] && [ -d "$dir/res" ]; then
            # aapt v1 reads neither <id name="x"/> nor the lStar attribute of newer platforms.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
                -e '/<attr name="android:lStar"\s*\/>/d' {} +
            res+=(-S "$dir/res")
        fi
        if [ $kind = main ] && [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.apk --extra-packages "$extra" \
    --min-sdk-version 21 --target-sdk-version 35
javac --release 17 -nowarn -d $t/classes $(find $t/generated-sources/r -name R.java)
