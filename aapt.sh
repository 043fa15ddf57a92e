# Called by Maven from target/: unpacks the AARs that Maven copied to aars/<scope>, puts their classes
# on the class path, and makes R and the resources apk with aapt; Robolectric finds them through
# com/android/tools/test_config.properties.
set -e
rm -rf aar && mkdir aar
for a in aars/*/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -q "$a" -d "$d"
  case $a in aars/test/*) out=test-classes ;; *) out=classes ;; esac
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$out"
done
main=../src/main
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M $main/AndroidManifest.xml -S $main/res $(printf -- '-S %s ' aar/*/res) \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:)"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.jalbemex.randomchatfree\n' \
  "$(realpath $main/AndroidManifest.xml)" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
