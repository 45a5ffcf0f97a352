#!/usr/bin/env bash
# Called by the pom (antrun, phase initialize): links every source file of src/main/java and stubs/ into target/src,
# less the files and folders that build-excludes.txt lists (a path from the project's root a line; # starts a comment).
set -euo pipefail
BASEDIR=$(cd "${1:-.}" && pwd)
OUT="$BASEDIR/target/src"
rm -rf "$OUT"; mkdir -p "$OUT"
mapfile -t EXCLUDES < <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e 's|/$||' "$BASEDIR/build-excludes.txt" | grep -v '^$' || true)
cd "$BASEDIR"
for root in src/main/java stubs; do
  [ -d "$root" ] || continue
  find "$root" -type f \( -name '*.kt' -o -name '*.java' \) | sort | while read -r f; do
    skip=
    for e in "${EXCLUDES[@]}"; do
      case "$f" in "$e"|"$e"/*) skip=1; break;; esac
    done
    [ -n "$skip" ] && continue
    rel=${f#"$root"/}
    mkdir -p "$OUT/$(dirname "$rel")"
    ln -s "$BASEDIR/$f" "$OUT/$rel"
  done
done
echo "sources: $(find "$OUT" -type l | wc -l) files in the build"
