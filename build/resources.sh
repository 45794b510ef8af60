#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs that Maven copied to target/aar, puts their
# classes where javac and the tests find them, builds the resource package and the R classes with
# Debian's aapt, and tells Robolectric where the manifest and resources are.
set -euo pipefail
out=target
gen=$out/generated-sources/aapt
rm -rf "$out/aar-unpacked" "$gen"
mkdir -p "$out/classes" "$gen" "$out/test-classes/com/android/tools"
res=()
packages=()
for aar in "$out"/aar/*.aar; do
    dir=$out/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out/classes"; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -F "$out/safeworker.ap_"
# The app's own R.java is the one in src/main/java, with its numbers kept by res/values/public.xml.
rm "$gen/com/example/suptestsafeworker/R.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/safeworker.ap_
android_custom_package=com.example.suptestsafeworker
PROPS
