#!/usr/bin/env bash
# Builds an Eclipse "install" (plugins/ + configuration/config.ini) from the jars that the runtime
# module copied to target/plugins, plus this project's bundle jars, each unpacked into a folder.
# usage: assemble.sh <copied-jars-dir> <install-dir> [our-bundle.jar ...]
set -euo pipefail
SRC=$(cd "$1" && pwd); OUT=$(mkdir -p "$2" && cd "$2" && pwd); shift 2
BUNDLES=(); for j in "$@"; do BUNDLES+=("$(readlink -f "$j")"); done; set -- "${BUNDLES[@]}"
PL="$OUT/plugins"; rm -rf "$PL" "$OUT/configuration"; mkdir -p "$PL" "$OUT/configuration"

bsn() { # Bundle-SymbolicName of a jar, empty if none
  unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -e ':a;N;$!ba;s/\n //g' \
    | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p' | tr -d ' ' || true
}
pkgs() { # comma list of packages that hold classes in the given jars
  for j in "$@"; do jar tf "$j"; done | grep '\.class$' | grep -v '^META-INF/' \
    | sed 's|/[^/]*$||' | sort -u | tr / . | paste -sd, -
}
wrap() { # wrap plain jars into a directory bundle: wrap BSN VERSION EXPORTED_PKG_PREFIX EXTRA_HEADERS jar...
  local name=$1 ver=$2 prefix=$3 extra=$4; shift 4
  local d="$PL/${name}_${ver}"; mkdir -p "$d/META-INF"
  local cp=""; for j in "$@"; do cp "$j" "$d/"; cp="${cp:+$cp,}$(basename "$j")"; done
  local exp; exp=$(pkgs "$@" | tr , '\n' | grep "^$prefix" | paste -sd, - | sed "s/,/;version=\"$ver\",/g; s/\$/;version=\"$ver\"/")
  # manifest lines must be <=72 bytes: write with continuation lines
  fold72() { awk '{ line=$0; first=1; while (length(line) > 0) { if (first) { print substr(line,1,70); line=substr(line,71); first=0 } else { print " " substr(line,1,69); line=substr(line,70) } } }'; }
  { echo "Manifest-Version: 1.0"; echo "Bundle-ManifestVersion: 2"
    echo "Bundle-SymbolicName: $name"; echo "Bundle-Version: $ver"
    echo "Bundle-ClassPath: $cp"; echo "Export-Package: $exp"
    [ -n "$extra" ] && printf '%s\n' "$extra"
    echo "DynamicImport-Package: *"; } | fold72 > "$d/META-INF/MANIFEST.MF"
  echo >> "$d/META-INF/MANIFEST.MF"
}

# 1. real OSGi bundles are used as they are (non-bundles and the ones we re-wrap are skipped)
for j in "$SRC"/*.jar; do
  b=$(bsn "$j")
  case "$b" in
    ""|org.apache.commons.jxpath|jakarta.annotation-api|org.jsr-305) continue ;;
  esac
  ln -s "$j" "$PL/$(basename "$j")"
done
# 2. Orbit-style bundles that Maven Central only has as plain jars (or with other names)
wrap org.apache.batik.css 1.16.0 org.apache.batik "Require-Bundle: org.w3c.css.sac" \
  "$SRC"/batik-css-*.jar "$SRC"/batik-util-*.jar "$SRC"/batik-i18n-*.jar "$SRC"/batik-constants-*.jar \
  "$SRC"/xmlgraphics-commons-*.jar "$SRC"/commons-io-*.jar
wrap javax.annotation 1.3.5 javax.annotation "" "$SRC"/jakarta.annotation-api-1.3.5.jar
wrap org.apache.commons.jxpath 1.3.0 org.apache.commons.jxpath "" "$SRC"/commons-jxpath-*.jar

# 3. config.ini: every bundle in plugins/ plus extra bundles given on the command line
startspec() {
  case "$1" in
    org.eclipse.osgi|org.eclipse.equinox.launcher*) echo skip ;;
    org.eclipse.equinox.common) echo "@2:start" ;;
    org.apache.felix.scr|org.eclipse.equinox.event) echo "@2:start" ;;
    org.eclipse.core.runtime) echo "@4:start" ;;
    *) echo "" ;;
  esac
}
# 3a. our bundles, unpacked: the connection bundle reads etc/ from its folder on disk
for j in "$@"; do
  d="$PL/$(basename "${j%.jar}")"; mkdir -p "$d"; (cd "$d" && unzip -qo "$j")
done
entries=()
for j in "$PL"/*; do
  j=$(readlink -f "$j"); [ -e "$j" ] || continue
  if [ -d "$j" ]; then b=$(sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p' "$j/META-INF/MANIFEST.MF" | tr -d ' \r'); else b=$(bsn "$j"); fi
  [ -n "$b" ] || continue
  s=$(startspec "$b"); [ "$s" = skip ] && continue
  entries+=("reference:file:$j$s")
done
FW=$(ls "$PL"/org.eclipse.osgi-*.jar | head -1)
{ echo "osgi.framework=file:$(readlink -f "$FW")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  printf 'osgi.bundles='; (IFS=,; echo "${entries[*]}") | sed 's/,/,\\\n  /g'; } > "$OUT/configuration/config.ini"
echo "assembled $(grep -c reference: "$OUT/configuration/config.ini") bundles into $OUT"
