#!/usr/bin/env bash
# The whole-tree count: compiles every file of src/main/java, those still on the pom's exclusion list included
# (pieces named A.2.java ... are parts of A.java and never compile alone), on the build's class path and R, and
# prints the number of javac errors per folder and in all. Never fails on errors. Usage: bash tools/count-errors.sh [-v]
set -uo pipefail
cd "$(dirname "$0")/.."
mvn -q generate-sources dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=compile >/dev/null || exit 1
out=target/whole-tree
rm -rf $out && mkdir -p $out/classes
{ find src/main/java -name '*.java' ! -name '*.[0-9]*.java'; find target/generated-sources/r stubs/java -name '*.java'; } > $out/files.txt
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 17 -proc:none -XDshould-stop.ifError=FLOW -d $out/classes \
  -cp "target/classes:$(cat target/classpath.txt)" @$out/files.txt > $out/javac.txt 2>&1
[ "${1:-}" = -v ] && cat $out/javac.txt
grep -oE '^[^ :]+\.java:[0-9]+: error' $out/javac.txt | sed -E 's|^src/main/java/||; s|/[^/]*\.java:.*||; s|^[^/]*\.java:.*|(default package)|' \
  | sort | uniq -c | sort -rn
echo "whole-tree count: $(grep -cE '^[^ :]+\.java:[0-9]+: error' $out/javac.txt) errors in $(grep -oE '^[^ :]+\.java' $out/javac.txt | sort -u | wc -l) files"
