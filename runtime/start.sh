#!/usr/bin/env bash
# Starts the Eclipse IDE workbench with the Synergy plug-ins (and the stand-ins) installed.
# usage: runtime/start.sh [--check | --test] [eclipse args...]
#   (none)   the workbench, workspace kept in runtime/target/run/workspace
#   --check  self-closing start check: exits non-zero unless the program started as it should
#   --test   runs the platform tests (tests/) inside the workbench; prints "N passed, N failed" and
#            writes JUnit XML reports into tests/target/surefire-reports
# Needs `mvn package` (or verify) first. Starts its own Xvfb when DISPLAY is unset.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd); TOP=$(dirname "$HERE")
MODE=${1:-}; case "$MODE" in --check|--test) shift ;; *) MODE="" ;; esac
INST="$HERE/target/eclipse"
BUNDLES=$(ls "$TOP"/*/target/com.torlavex.*.jar "$TOP"/stubs/*/target/org.eclipse.*.jar 2>/dev/null | grep -v '/tests/' || true)
[ -n "$MODE" ] && BUNDLES="$BUNDLES $(ls "$TOP"/tests/target/com.torlavex.*.jar)"
"$HERE/assemble.sh" "$HERE/target/plugins" "$INST" $BUNDLES
# the stand-in Synergy install, offered by the connection plug-in as the default install path
if [ -d "$TOP/stubs/synergy/target/install" ]; then
  for d in "$INST"/plugins/com.torlavex.synergy.integration.connection-*/; do
    printf 'local.ccm.home=%s\n' "$TOP/stubs/synergy/target/install" > "$d/etc/ccm.server.properties"
  done
fi
RUN="$HERE/target/run${MODE:+-${MODE#--}}"
[ -n "$MODE" ] && rm -rf "$RUN"
mkdir -p "$RUN"; rm -f "$RUN/result"
printf 'org.eclipse.urischeme/skipAutoRegistration=true\norg.eclipse.ui/defaultPerspectiveId=%s\n' \
  com.torlavex.synergy.integration.ui.perspective.cmsperspective > "$RUN/customization.ini"
XVFB_PID=""
if [ -z "${DISPLAY:-}" ]; then
  D=:${XVFB_DISPLAY:-$((90 + RANDOM % 100))}
  Xvfb "$D" -screen 0 ${XVFB_SCREEN:-1400x900x24} -nolisten tcp > "$RUN/xvfb.log" 2>&1 &
  XVFB_PID=$!; export DISPLAY=$D
  for i in $(seq 100); do [ -e "/tmp/.X11-unix/X${D#:}" ] && break; sleep 0.1; done
fi
trap '[ -n "$XVFB_PID" ] && kill $XVFB_PID 2>/dev/null || true' EXIT
rm -rf "$RUN/configuration"; mkdir -p "$RUN/configuration"
cp "$INST/configuration/config.ini" "$RUN/configuration/"
export NO_AT_BRIDGE=1
# The program writes and reads dates in the JRE's default short format as it was before Java 9
# (e.g. "12/17/26 3:01 AM"); the CLDR default of newer JREs adds a comma that its parsers refuse.
PROPS="-Djava.rmi.server.hostname=127.0.0.1 -Djava.locale.providers=COMPAT,CLDR"
[ -n "$MODE" ] && PROPS="$PROPS -Dsynergy.${MODE#--}=$RUN/result"
[ "$MODE" = --test ] && rm -rf "$TOP/tests/target/surefire-reports" && PROPS="$PROPS -Dsynergy.reports=$TOP/tests/target/surefire-reports"
LAUNCHER=$(ls "$INST"/plugins/org.eclipse.equinox.launcher-*.jar | head -1)
set +e
${MODE:+timeout 1800} java -Xmx1g $PROPS ${JAVA_OPTS:-} -jar "$LAUNCHER" -install "$INST" -configuration "$RUN/configuration" \
  -data "$RUN/workspace" -nosplash -consoleLog -pluginCustomization "$RUN/customization.ini" "$@"
RC=$?
set -e
if [ -n "$MODE" ]; then
  [ -f "$RUN/result" ] || { echo "start ${MODE#--}: no result written (workbench exit code $RC)"; exit 1; }
  cat "$RUN/result"; grep -q '^OK' "$RUN/result"
fi
exit $RC
