#!/bin/bash
# Unpacks the library aars (copied to target/aars by maven-dependency-plugin), puts their classes
# on the class path, compiles the app's res with theirs by Debian's aapt into R.java and
# target/resources.ap_, and writes the config through which Robolectric finds those resources
# and the manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=() packages=()
for file in "$target"/aars/*.aar; do
	aar=${file%.aar}/
	rm -rf "$aar" && unzip -qo "$file" -d "$aar"
	for jar in "$aar"classes.jar "$aar"libs/*.jar; do
		[[ -f $jar ]] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
	done
	if [[ -d ${aar}res && -n $(ls -A "${aar}res") ]]; then
		res_args+=(-S "${aar}res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.smartmob.cartoon.selfie.camera
PROPS
