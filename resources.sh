#!/bin/sh
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts the classes of multidex and shape-imageview into target/classes, generates R with Debian's
# aapt and writes the resource package and test config that Robolectric loads.
set -e
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for aar in multidex shape-imageview monitor; do
	rm -rf "$target/aar/$aar"
	mkdir -p "$target/aar/$aar"
	(cd "$target/aar/$aar" && unzip -qo "../$aar.aar")
done
for aar in multidex shape-imageview; do
	(cd "$target/classes" && unzip -qo "$target/aar/$aar/classes.jar")
done
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
	-S "$base/src/main/res" -S "$target/aar/shape-imageview/res" --auto-add-overlay \
	--extra-packages com.github.siyamed.shapeimageview -A "$base/src/main/assets" \
	-I "$framework" -F "$target/photo.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/photo.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.melsara.pattern.photo
PROPS
