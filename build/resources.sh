#!/usr/bin/env bash
# Android resources for the JVM build (run by maven-antrun-plugin in generate-sources; arg 1 = target folder).
# Puts each unpacked AAR's classes on the classpath, makes its res readable by Debian's aapt 1, compiles the
# app's own manifest and res with them into the resources apk, writes R for the packages that have no
# committed R.java, and tells Robolectric where the apk and manifest are.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
res=$target/aar-res
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$res" "$gen" "$target/assets"

packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -d "$dir/res" ] || continue
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ ! -d "$res/$name" ]; then
    cp -r "$dir/res" "$res/$name"
    # aapt 1 with framework 29 reads none of these.
    find "$res/$name" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
    find "$res/$name" -name '*.xml' -exec sed -i \
      -e '/android:lStar/d' \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<declare-styleable/,/<\/declare-styleable>/ s|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|' \
      -e '/<declare-styleable/,/<\/declare-styleable>/ s|<attr format="[^"]*" \(name="android:[^"]*"\)|<attr \1|' {} +
    find "$res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
  fi
done

args=()
for dir in "$res"/*/; do args+=(-S "$dir"); done
extra=$(printf '%s\n' "${packages[@]}" com.ixrevan.sns | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A "$target/assets" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
# The android:lStar lines are gone, but core's colour-state-list inflater still reads that index: it reads lStar.
grep -rl 'int ColorStateListItem_lStar = ' "$gen" | xargs -r sed -i \
  's|^\(\s*public static final int \)ColorStateListItem_lStar = \([0-9]*\);|&\n\1ColorStateListItem_android_lStar = \2;|'
# Packages whose R.java is committed keep it.
(cd "$top/src/main/java" && find . -name R.java) | while read -r r; do rm -f "$gen/$r"; done

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.galledex.android
android_merged_assets=$target/assets
PROPS
