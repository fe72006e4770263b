#!/usr/bin/env bash
# Starts the mod on a stand-in loader and reads console lines from standard input.
#   ./run.sh fabric|neoforge [worldDir] [--script file]... [--client] [--no-input] [--seed n]
# worldDir defaults to run/world; the game folder (config/) is its parent.
# Needs the build (mvn install, see README); the class path is built once with Maven and cached
# in mod/target/run-classpath.txt.
set -euo pipefail
cd "$(dirname "$0")"
if [ $# -lt 1 ]; then
  echo "usage: ./run.sh fabric|neoforge [worldDir] [--script file]... [--client] [--no-input] [--seed n]" >&2
  exit 2
fi
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-*-jdk-* | sort -V | tail -1)"
export PATH="$JAVA_HOME/bin:$PATH"

if [ ! -d mod/target/classes ] || [ ! -d stubs/target/classes ]; then
  mvn -q -B -ntp install -DskipTests
fi
CP_FILE=mod/target/run-classpath.txt
if [ ! -s "$CP_FILE" ] || [ mod/pom.xml -nt "$CP_FILE" ] || [ stubs/pom.xml -nt "$CP_FILE" ] || [ pom.xml -nt "$CP_FILE" ]; then
  mvn -q -B -ntp -f mod/pom.xml dependency:build-classpath \
    -Dmdep.outputFile=target/run-classpath.txt -Dmdep.includeScope=runtime
fi
# The stand-ins come from stubs/target/classes (not the installed jar), after the mod's classes.
DEPS="$(tr ':' '\n' < "$CP_FILE" | grep -v '/net/galvalor/stubs/' | paste -sd: -)"
exec java -cp "mod/target/classes:stubs/target/classes:$DEPS" host.launch.Main "$@"
