#!/bin/bash
# Links the app's resources with those of the unpacked AARs: R classes for the app and each library
# package, the resource apk for Robolectric, and the libraries' classes into target/classes.
set -e
t=target; mkdir -p $t/generated-sources/r $t/classes
res=(-S src/main/res); pk=(com.shangxxx.svhdly)  # a second R package that two screens import
for a in $t/aar/*.aar; do d=$t/aar/$(basename $a .aar); [ -d $d ] || unzip -qo $a -d $d; done
for d in $t/aar/*/; do d=${d%/}
  # androidx core (Fresco uses its classes) repeats support-compat's resources under the same names: classes only
  [ -d "$d/res" ] && [[ $d != *androidx.core.core-* ]] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk+=("$p")
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ])
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && unzip -qo "../../$j" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]); done
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages $extra} -F $t/resources.ap_
