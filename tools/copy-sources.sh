#!/usr/bin/env bash
# Copies src/main/java to target/build-src, less the first-commit files still out of the build.
# The list is the README's, between the lines "<!-- out:start -->" and "<!-- out:end -->", one "- `path`: reason" a line:
# a file comes into the build when its line is deleted.   usage: copy-sources.sh BASEDIR BUILDDIR
set -euo pipefail
BASE=$1; OUT=$2; DEST=$OUT/build-src
rm -rf "$DEST"; mkdir -p "$DEST"
cp -r "$BASE/src/main/java/." "$DEST/"
n=0
while read -r path; do
  if [ -n "$path" ] && [ -f "$DEST/${path#src/main/java/}" ]; then rm "$DEST/${path#src/main/java/}"; n=$((n+1)); fi
done < <(sed -n '/<!-- out:start -->/,/<!-- out:end -->/s/^- `\([^`]*\)`.*/\1/p' "$BASE/README.md")
echo "copy-sources: $(find "$DEST" -name '*.kt' -o -name '*.java' | wc -l) source files in the build, $n listed files still out (README)"
