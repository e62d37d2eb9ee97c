#!/usr/bin/env bash
# Run by Maven (antrun) in target/: unzips the libraries in libs/ so that their classes sit in
# classes/, links src/main/res with the AARs' res/ through Debian's aapt (aapt1) into vydajka.ap_,
# keeps the R classes of the library packages (R.java of the app stays the one in src/), and
# writes the file through which Robolectric finds the manifest and the resources.
set -e
mkdir -p aar classes generated-sources/r test-classes/com/android/tools
res=() packages=()
for lib in libs/*; do
  case $lib in
    *.jar) unzip -qo "$lib" -d classes ;;
    *.aar)
      dir=aar/$(basename "$lib" .aar)
      unzip -qo "$lib" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -d classes
      done
      if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
      fi ;;
  esac
done
manifest=$PWD/../src/main/AndroidManifest.xml
aapt package -f --auto-add-overlay -M "$manifest" -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F vydajka.ap_ -m -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm generated-sources/r/sk/dalvetix/vydajka/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$manifest" "$PWD/vydajka.ap_" sk.dalvetix.vydajka > test-classes/com/android/tools/test_config.properties
