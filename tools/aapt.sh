#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into OUT/aars, puts their classes on the class paths, and runs
# Debian's aapt over the app's resources and theirs: R for the app, for its articles and sections
# packages and for each AAR's package, and OUT/resources.ap_ for Robolectric.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes"
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r"
res=(-S "$base/src/main/res")
pkgs=com.washingtonpost.android.articles:com.washingtonpost.android.sections
unjar() {
  unzip -qqo "$1" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$2" 2>&1 | { grep -v '^caution: excluded' || true; } >&2
}
for kind in main test; do
  classes=$out/classes
  [ "$kind" = test ] && classes=$out/test-classes
  for a in "$out/aars/$kind"/*.aar; do
    d=$out/aar/$(basename "$a" .aar)
    [ -d "$d" ] && continue
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$classes"; done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --output-text-symbols "$out" \
  --extra-packages "$pkgs"
