#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): unpacks the AARs that target/aars.txt lists, puts their
# classes on the class path (androidx.test's on the test class path), and compiles the app's and the
# libraries' resources with Debian's aapt into target/resources.ap_ and R classes
# (target/generated-sources/r). Facts behind each step: shared/ANDROID-BUILD.md.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aars/ids/values"

res_dirs=()
packages=()
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
    name=$(basename "$aar" .aar)
    dir="$T/aars/$name"
    unzip -q -o "$aar" -d "$dir"
    classes="$T/classes"
    case "$aar" in */androidx/test/*) classes="$T/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    case "$aar" in */androidx/test/*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 syntax: <id name=".."/> as an item; no format on android: attributes in styleables
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        res_dirs+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

# Library layouts name some ids (@id/x) before they declare them: declare every one, lowest priority.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@id/[A-Za-z0-9_]+' "$T"/aars/*/res src/main/res 2>/dev/null | sed 's#@id/##' | sort -u |
        sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$T/aars/ids/values/ids.xml"

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.vpnmaster.hotvpn.serveronline$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -S "$T/aars/ids" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
