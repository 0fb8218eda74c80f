#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build>/aar, puts the classes of each classes.jar on the class
# path (<build>/classes; the test library androidx.test:monitor in <build>/test-classes), and links
# src/main/res with every AAR's res/ by Debian's aapt 1: R.java for the app and each library package,
# and resources.ap_ for Robolectric. Argument: the build directory.
set -e
out=${1:-target}
gen=$out/generated-sources/r
mkdir -p "$gen" "$out/classes" "$out/test-classes"
args=(); pkgs=()
for f in "$out"/aar/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ]; then
    unzip -q -o "$f" -d "$d"
    case "$d" in
      *androidx.test.monitor) classes=$out/test-classes ;;
      *) classes=$out/classes ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$extra" \
  -F "$out/resources.ap_"
