#!/usr/bin/env bash
# Run by Maven in generate-sources: fetches the AARs of aars.txt (without their dependencies),
# unpacks their classes into target/classes, and makes the R classes and the resource file
# that Robolectric reads. $1: Maven's local repository.
set -e
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p $t/aar $t/gen $t/classes $t/test-classes/com/android/tools
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>a</groupId><artifactId>a</artifactId><version>1</version><dependencies>'
  while IFS=: read g a v; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < aars.txt
  echo '</dependencies></project>'
} > $t/aars.xml
mvn -q -B -f $t/aars.xml -Dmaven.repo.local="$1" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=$t/aar
res=() packages=()
for f in $t/aar/*.aar; do
  d=${f%.aar}
  rm -rf $d
  unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes; done
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  if [ -d $d/res ]; then
    # aapt 10 knows neither <id> tags nor android:lStar
    find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
    res+=(-S $d/res)
  fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/gen -F $t/app.ap_
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $t/app.ap_ $PWD/src/main/AndroidManifest.xml \
  > $t/test-classes/com/android/tools/test_config.properties
