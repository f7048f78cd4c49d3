#!/bin/sh
# Unpacks the AARs that Maven resolved and compiles all Android resources with Debian's aapt.
#   android-aars.sh main <build-dir> <basedir> <aar-list-file>
#       each listed *.aar: unzipped to <build-dir>/aar/<name>/, its classes.jar and libs/*.jar merged into
#       <build-dir>/classes (javac and surefire see them); then one aapt run over the app's res and every
#       AAR's res: R.java for the app and (--extra-packages) each AAR's package into
#       <build-dir>/generated-sources/r, and <build-dir>/resources.ap_, which Robolectric loads.
#   android-aars.sh test <build-dir> <basedir> <aar-list-file>
#       each listed *.aar not handled by "main": its classes into <build-dir>/test-aar-classes.
# <aar-list-file>: ':'-separated paths from maven-dependency-plugin:build-classpath (includeTypes=aar).
set -eu
mode=$1 build=$2 base=$3
cp=$(cat "$4" 2>/dev/null || true)
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aars=$build/aar
mkdir -p "$aars"

unpack() { # $1 = aar file; prints the unpack dir
  d=$aars/$(basename "$1" .aar)
  if [ ! -f "$d/.unpacked" ] || [ "$1" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$1" -d "$d"
    touch "$d/.unpacked"
  fi
  echo "$d"
}
merge_classes() { # $1 = unpacked aar dir, $2 = class output dir
  mkdir -p "$2"
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

old_ifs=$IFS; IFS=:; set -- $cp; IFS=$old_ifs
case $mode in
main)
  res_args="-S $base/src/main/res"
  pkgs=""
  assets=$build/merged-assets; rm -rf "$assets"; mkdir -p "$assets"
  [ -d "$base/src/main/assets" ] && cp -R "$base/src/main/assets/." "$assets/"
  : > "$aars/main.list"
  for f in "$@"; do
    case $f in *.aar) ;; *) continue ;; esac
    d=$(unpack "$f")
    basename "$d" >> "$aars/main.list"
    merge_classes "$d" "$build/classes"
    if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then res_args="$res_args -S $d/res"; fi
    [ -d "$d/assets" ] && cp -R "$d/assets/." "$assets/"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  done
  mkdir -p "$build/generated-sources/r"
  extra=""
  pkgs=$(echo "$pkgs" | tr ':' '\n' | grep -v '^$' | sort -u | paste -sd: -)
  [ -n "$pkgs" ] && extra="--extra-packages $pkgs"
  # shellcheck disable=SC2086
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" $res_args -A "$assets" \
    -I "$framework" -J "$build/generated-sources/r" -F "$build/resources.ap_" $extra
  ;;
test)
  for f in "$@"; do
    case $f in *.aar) ;; *) continue ;; esac
    grep -qx "$(basename "$f" .aar)" "$aars/main.list" 2>/dev/null && continue
    merge_classes "$(unpack "$f")" "$build/test-aar-classes"
  done
  ;;
esac
