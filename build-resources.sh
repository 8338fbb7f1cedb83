#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AAR libraries that maven-dependency-plugin copied
# to target/aar (or their jetified copies in target/aar-j), puts their classes on the class path
# and links the app's resources with theirs through Debian's aapt, which writes R.java for the app
# and for every library, and the resources apk that Robolectric reads (named in
# test-classes/com/android/tools/test_config.properties).
# Argument: the build directory (target).
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

res_args=()
asset_args=()
packages=()
for scope in main test; do
    classes="$T/classes"
    [ "$scope" = test ] && classes="$T/test-classes"
    for aar in "$T/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        # the jetified copy (pom.xml, execution jetify) where there is one
        [ -e "$T/aar-j/$(basename "$aar")" ] && aar="$T/aar-j/$(basename "$aar")"
        dir="$T/aar-x/$scope/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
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

# Attributes that the old support library or ActionBarSherlock define beside AndroidX with another
# format: keep the first definition aapt reads (it reads the last -S first), drop later top-level
# copies and reduce copies inside a declare-styleable to <attr name="x"/>.
dirs=(); for ((i=${#res_args[@]}-1; i>0; i-=2)); do dirs+=("${res_args[i]}"); done
perl -e 'my %first; my $old = qr/^(com\.android\.support|android\.arch|com\.actionbarsherlock)\./;
    for my $d (@ARGV) {
        my ($lib) = $d =~ m{([^/]+)/res$}; my %mine;
        for my $f (glob("$d/values*/*.xml")) {
            open my $h, "<", $f or die; my $x = do { local $/; <$h> }; close $h;
            my @p = split /(<declare-styleable\b.*?<\/declare-styleable>)/s, $x;
            for my $i (0 .. $#p) {
                $p[$i] =~ s{(<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>)}{
                    my $e = $1; my ($n) = $e =~ /\bname="([^"]+)"/;
                    if ($n !~ /^android:/ && ($e =~ /\bformat="/ || $e =~ /<\/attr>/)) {
                        $mine{$n} = 1; my $o = $first{$n};
                        $e = $i % 2 ? qq(<attr name="$n"/>) : "" if defined $o && $o ne $lib && ($o =~ $old || $lib =~ $old);
                    }
                    $e }gse;
            }
            my $y = join "", @p;
            if ($y ne $x) { open $h, ">", $f or die; print $h $y; close $h }
        }
        $first{$_} //= $lib for keys %mine;
    }' "${dirs[@]}"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets "${asset_args[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
    -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.wellerix.todopro
EOF
