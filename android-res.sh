#!/usr/bin/env bash
# The Android resource step, done with Debian's aapt where the Android Gradle plugin is absent:
# unpacks the AARs that Maven copied to target/aars, links the app's and the libraries' resources into
# target/resources.ap_, writes R for the app and, from each library's R.txt, R for the library, and tells
# Robolectric where the resources are.
set -eu
t=target
rm -rf $t/aar $t/gen && mkdir -p $t/aar $t/gen $t/classes/com/android/tools
res=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  [ -d "$d/res" ] || continue
  # aapt v1 rejects forms that aapt2 accepts: <id name=".."/>, a format on an android: attr, and a
  # reference to an id that the layout declares further down.
  find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g;
    s/<attr format="[^"]*" name="android:/<attr name="android:/g; s/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/resources.ap_ --output-text-symbols $t
for d in $t/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  mkdir -p "$t/gen/${pkg//.//}"
  sort -k2,2 "$d/R.txt" | awk -v pkg="$pkg" '
    NR == FNR { v[$2 " " $3] = $0; next }
    FNR == 1 { print "package " pkg ";\npublic final class R {" }
    !(($2 " " $3) in v) { next }
    $2 != type { if (type) print "  }"; type = $2; print "  public static final class " type " {" }
    { split(v[$2 " " $3], f, " "); val = substr(v[$2 " " $3], index(v[$2 " " $3], f[4]))
      print "    public static " $1 " " $3 " = " (f[1] == "int[]" ? "new int[] " : "") val ";" }
    END { print (type ? "  }\n" : "") "}" }' $t/R.txt - > "$t/gen/${pkg//.//}/R.java"
done
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dc7.android\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/classes/com/android/tools/test_config.properties
