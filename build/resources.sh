#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path, jetifies vlayout,
# and runs Debian's aapt over the app's res and the AARs' res to make R and resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  case "$name" in vlayout-*)
    [ -f "$T/aar/$name-jetified.aar" ] || java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$T/aar/$name-jetified.aar"
    aar=$T/aar/$name-jetified.aar ;;
  esac
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  # test-only AARs (androidx.test) go to the test class path
  case "$name" in monitor-*|espresso-*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
done
res=(-S src/main/res)
pkgs=com.soldaren.ringtone:com.soldaren.template:com.soldaren.common:com.soldaren.commonres:com.soldaren.youku:com.soldaren.videoplayer:com.soldaren.callshow:com.soldaren.core.permissioncompat:com.soldaren.core.incallui:com.soldaren.core.daemon:com.soldaren.slidevideo:com.soldaren.lockscreen:com.melnodex.componentbase:com.tencent.qcloud.tim.uikit
for dir in $T/aar/*/; do
  case "$dir" in *monitor-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I $FW \
  -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.soldaren.wallpaper
PROPS
