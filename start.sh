#!/usr/bin/env bash
# The start: the mod loaded by the stand-in dedicated server (stubs/), driven from its console. Build first.
# usage: bash start.sh Steve Alex     then type 'Steve: /command', 'Steve: hello' or '/command'; '/stop' ends.
cd "$(dirname "$0")"
stubs=stubs/target/naoyaaddon-stubs.jar
exec java -javaagent:$stubs -cp "$stubs:mod/target/naoyaaddon.jar:$(cat stubs/target/classpath.txt)" standin.DedicatedServer "$@"
