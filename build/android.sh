#!/bin/bash
# Android build steps that plain Maven lacks, run by exec-maven-plugin from the project folder:
# unpacks the AARs that Maven copied to target/aar (classes into target/classes), adjusts their
# resources for Debian's aapt 1, makes R and target/resources.ap_ with it, and writes the
# test_config.properties that tells Robolectric where the resources and manifest are.
set -euo pipefail
T=$PWD/target
C=$T/classes
rm -rf "$T/res" "$T/r"
mkdir -p "$C/com/android/tools" "$T/r"
# aapt 1 knows no res/navigation: the graph is compiled as an xml resource.
cp -r src/main/res "$T/res"
mkdir -p "$T/res/xml"
mv "$T/res/navigation/"* "$T/res/xml/"
rmdir "$T/res/navigation"

res=(-S "$T/res")
pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$C"
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$T/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

# R.navigation.nav_graph names the graph that aapt made as R.xml.nav_graph.
R=$T/r/com/syredor/cominggamesps5/R.java
graph=$(sed -n '/class xml/,/}/s/.*nav_graph=\(0x[0-9a-f]*\);/\1/p' "$R")
sed -i '$d' "$R"
echo "public static final class navigation { public static final int nav_graph=$graph; } }" >> "$R"
javac -nowarn -encoding UTF-8 -d "$C" $(find "$T/r" -name R.java)

cat > "$C/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.syredor.cominggamesps5
EOF
