#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): puts the classes of the AARs that
# maven-dependency-plugin copied onto the class path, makes R and the resource apk with Debian's
# aapt, and writes the config Robolectric reads.
# Arguments: folder of the copied AARs, main classes folder, test classes folder, R folder, apk.
set -eu
aars=$1; classes=$2; tclasses=$3; rdir=$4; apk=$5

unpack() { # $1 = folder of AARs, $2 = where their classes go
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$2"; fi
    done
  done
}
unpack "$aars/main" "$classes"
unpack "$aars/test" "$tclasses"

res=(); pkgs=()
for d in "$aars"/main/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J "$rdir" -F "$apk"

mkdir -p "$tclasses/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.telvivo.sztw\n' \
  "$PWD/src/main/AndroidManifest.xml" "$apk" > "$tclasses/com/android/tools/test_config.properties"
