#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes, or target/test-classes for the test AARs) and generates R with Debian's aapt.
set -eu
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=()
packages=()
for kind in main test; do
  [ -d "$T/aar/$kind" ] || continue
  if [ "$kind" = main ]; then dest="$T/classes"; else dest="$T/test-classes"; fi
  for aar in "$T/aar/$kind"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/unpacked/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      (cd "$dir" && jar xf "$OLDPWD/$aar")
    fi
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && jar xf "$OLDPWD/$j")
    done
    [ "$kind" = main ] || continue
    # AndroidX twins of support-library resources define the same attributes: leave their res out.
    case "$name" in
      androidx.core.core|androidx.coordinatorlayout.coordinatorlayout) ;;
      *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;;
    esac
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
  rm -rf "$dest/META-INF"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"
