#!/usr/bin/env bash
# Called by the pom (antrun): writes the router's path -> class table, as ARouter's annotation processor would.
# @Route (com.alibaba:arouter-annotation) has CLASS retention, so the router can't read it at run time; this greps
# every `@Route(path = "...")` in SRC_DIR and the class declared after it into OUT_FILE, one `path=package.Class` a line.
# Usage: routes.sh SRC_DIR OUT_FILE   (main: target/src -> target/classes/META-INF/routes.txt)
set -euo pipefail
SRC=${1:?usage: routes.sh SRC_DIR OUT_FILE}
OUT=${2:?usage: routes.sh SRC_DIR OUT_FILE}
mkdir -p "$(dirname "$OUT")"
: > "$OUT"
[ -d "$SRC" ] || exit 0
find -L "$SRC" -type f \( -name '*.kt' -o -name '*.java' \) -print0 | sort -z | xargs -0 -r grep -l '@Route' |
  while read -r f; do
    perl -ne '
      $pkg = $1 if /^\s*package\s+([\w.]+)/;
      $path = $1 if /^\s*\@Route\s*\(\s*path\s*=\s*"([^"]+)"/;
      if (defined $path && /\b(?:class|object)\s+(\w+)/) { print "$path=" . ($pkg ? "$pkg." : "") . "$1\n"; undef $path }
    ' "$f"
  done >> "$OUT"
echo "routes: $(wc -l < "$OUT") routes in $OUT"
