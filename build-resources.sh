#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AAR libraries that maven-dependency-plugin copied
# to target/aar, puts their classes on the class path and links the app's resources with theirs
# through Debian's aapt, which writes R.java for the app and for every library, and the resources
# apk that Robolectric reads (named in test-classes/com/android/tools/test_config.properties).
# Argument: the build directory (target).
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

res_args=()
packages=()
for scope in main test; do
    classes="$T/classes"
    [ "$scope" = test ] && classes="$T/test-classes"
    for aar in "$T/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$T/aar-x/$scope/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        [ -d "$dir/res" ] || continue
        # aapt v1 reads no aapt2-era XML: ids declared as <id/>, a format on android: attrs,
        # and "@id/" references to ids that no file of the library declares with "@+id/".
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
            's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
             s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
             s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
    -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.wellerix.todopro
EOF
