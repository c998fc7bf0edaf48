#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase initialize) after maven-dependency-plugin has copied the
# AARs into target/aar. Their classes go into target/classes, the classpath of every later step.
# Their resources go through Debian's aapt into target/listes.apk, which Robolectric loads, and into
# an R class for the app and for every AAR package, compiled into target/classes too.
set -euo pipefail
cd target
rm -rf aar-res r && mkdir -p classes aar-res r
res=() packages=()
for aar in aar/*.aar; do
    dir=aar-res/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    if [ -d "$dir/res" ]; then
        # aapt v1 knows neither the <id> shorthand nor API 31's android:lStar.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec \
            sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
        res+=(-S "$dir/res")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$extra" -J r -F listes.apk
find r -name R.java -print0 | xargs -0 javac -nowarn -d classes
