#!/usr/bin/env bash
# Called by maven-antrun in compile: compile.sh <basedir> <build dir> <compile class path> <kotlinc class path>
# Kotlin first (it reads the Java sources it is given), then javac, over every .kt and .java file of
# src/main/java and stubs/ that build/excluded.txt does not name (one path from the project root a line).
set -euo pipefail
P=$1; T=$2; CP=$3; KCP=$4
cd "$P"
rm -rf "$T/classes"; cp -r "$T/aar-classes" "$T/classes"   # the libraries, no stale app classes
echo "$KCP" > "$T/kotlinc.cp"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build/excluded.txt > "$T/excluded.lst"
find src/main/java stubs -type f \( -name '*.java' -o -name '*.kt' \) 2>/dev/null | sort \
  | grep -vxF -f "$T/excluded.lst" > "$T/sources.lst" || true
find "$T/generated-sources/r" -name '*.java' | sort > "$T/r-sources.lst"
grep '\.java$' "$T/sources.lst" | cat - "$T/r-sources.lst" > "$T/java-sources.lst" || true
if grep -q '\.kt$' "$T/sources.lst"; then
  { echo "-d"; echo "$T/classes"; echo "-cp"; echo "$T/classes:$CP"
    echo "-jvm-target"; echo "17"; echo "-no-stdlib"; echo "-no-reflect"; echo "-nowarn"
    # android-all marks platform methods such as findViewById nullable; the SDK the code was written
    # against does not
    echo "-Xnullability-annotations=@android.annotation:warn"
    echo "-module-name"; echo "cook"
    for j in "$T"/kotlin-plugins/*.jar; do echo "-Xplugin=$j"; done
    cat "$T/sources.lst" "$T/r-sources.lst"; } > "$T/kotlinc.args"
  java -Xmx4g -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler @"$T/kotlinc.args"
fi
{ echo "-d"; echo "$T/classes"; echo "-cp"; echo "$T/classes:$CP"
  echo "-sourcepath"; echo "$T/generated-sources/r"
  echo "-encoding"; echo "UTF-8"; echo "--release"; echo "17"; echo "-proc:none"; echo "-nowarn"
  echo "-Xmaxerrs"; echo "100000"
  cat "$T/java-sources.lst"; } > "$T/javac.args"
javac -J-Xmx4g @"$T/javac.args"
