#!/usr/bin/env bash
# Starts the mod on a stand-in loader and reads console lines from standard input.
#   ./run.sh fabric|neoforge [worldDir] [--script file]... [--client] [--no-input] [--seed n]
# worldDir defaults to run/world; the game folder (config/) is its parent.
# Builds first when a source or pom changed since the last start (mvn package, no tests), and
# keeps the served libraries' class path, built once with Maven, in mod/target/run-classpath.txt.
set -euo pipefail
cd "$(dirname "$0")"
if [ $# -lt 1 ]; then
  echo "usage: ./run.sh fabric|neoforge [worldDir] [--script file]... [--client] [--no-input] [--seed n]" >&2
  exit 2
fi
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-*-jdk-* | sort -V | tail -1)"
export PATH="$JAVA_HOME/bin:$PATH"

CP_FILE=mod/target/run-classpath.txt
if [ ! -s "$CP_FILE" ] || [ ! -d mod/target/classes ] || [ ! -d stubs/target/classes ] \
   || [ -n "$(find pom.xml mod/pom.xml stubs/pom.xml src/main stubs/src -newer "$CP_FILE" -print -quit)" ]; then
  mvn -q -B -ntp package -DskipTests
  # The libraries the stand-ins are built on (the mod's own dependencies are the stand-ins).
  mvn -q -B -ntp -f stubs/pom.xml dependency:build-classpath \
    -Dmdep.outputFile="$PWD/$CP_FILE" -Dmdep.includeScope=runtime
fi
exec java -cp "mod/target/classes:stubs/target/classes:$(cat "$CP_FILE")" host.launch.Main "$@"
