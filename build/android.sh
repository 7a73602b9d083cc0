#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpack the AARs, link the resources with Debian's aapt,
# write R for the app and each library package, and point Robolectric at the result.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.mibetia.qdt
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# 1. Unpack each AAR once: its classes into target/classes, its res into target/aar/NAME.
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  [ -d "$dir" ] && continue
  mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$dir/res" ]; then
    # Rewrites that Debian's aapt v1 needs to read newer library resources.
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
       s#(<declare-styleable.*?</declare-styleable>)#my $s=$1; $s=~s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; $s=~s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g; $s#gse' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done
# The SmartRefreshLayout AARs are compiled against the support library: point them at androidx, as Jetifier does.
[ -d $T/classes/com/scwang ] && java build/Jetify.java $T/classes/com/scwang

# 2. Link the app's resources over the libraries' into one resource package and R.java.
args=(-S src/main/res)
libpkgs=()
for dir in $T/aar/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && libpkgs+=("$pkg")
done
rm -rf $T/generated-sources/r/*
aapt package -f --auto-add-overlay --no-version-vectors -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  "${args[@]}" -A src/main/assets -I $FRAMEWORK -F $T/resources.ap_

# 3. The app's R keeps constant ids (the code switches on them) but its inner classes are opened up, so that each
#    library package gets a small R whose inner classes extend the app's and so see the same ids.
appr=$T/generated-sources/r/${APP_PKG//.//}/R.java
sed -i 's/public static final class/public static class/' "$appr"
inner=$(grep -o 'public static class [a-z_]*' "$appr" | awk '{print $4}')
for pkg in $(printf '%s\n' "${libpkgs[@]}" | sort -u); do
  [ "$pkg" = "$APP_PKG" ] && continue
  out=$T/generated-sources/r/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  { echo "package $pkg;"; echo "public final class R {";
    for c in $inner; do echo "    public static class $c extends $APP_PKG.R.$c {}"; done; echo "}"; } > "$out"
done

# 4. Robolectric reads the manifest and the linked resources from here.
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
