#!/usr/bin/env bash
# Lays out the sources that the build compiles: src/main/java and the SDK stand-ins in stubs/sdk,
# less the files named in build-excludes.txt (one path a line, relative to the project, # comments).
# usage: tools/sources.sh <basedir> <outdir> build|all
#   all: every .java file (build-excludes.txt ignored for Java), to list every compile error left;
#        Kotlin files stay as the list says, since kotlinc stops the build before javac.
set -euo pipefail
base=$1; out=$2; mode=${3:-build}
rm -rf "$out"; mkdir -p "$out"
excl=$(mktemp); trap 'rm -f "$excl"' EXIT
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$base/build-excludes.txt" 2>/dev/null | grep -v '^$' | sort -u > "$excl" || true
n=0; skipped=0
cd "$base"
while IFS= read -r f; do
  if grep -qxF "$f" "$excl" && { [ "$mode" != all ] || [[ "$f" == *.kt ]]; }; then skipped=$((skipped+1)); continue; fi
  case "$f" in src/main/java/*) rel=${f#src/main/java/};; stubs/sdk/*) rel=${f#stubs/sdk/};; esac
  mkdir -p "$out/$(dirname "$rel")"; ln -s "$base/$f" "$out/$rel"; n=$((n+1))
done < <(find src/main/java stubs/sdk -type f \( -name '*.java' -o -name '*.kt' \) 2>/dev/null | sort)
echo "sources.sh ($mode): $n files in the build, $skipped left out (build-excludes.txt)"
