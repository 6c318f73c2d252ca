#!/usr/bin/env bash
# Starts the stand-in for the BungeeCord proxy (stubs/net/md_5/bungee/BungeeCord.java) in proxy/,
# with the plugin built by `mvn verify` in proxy/plugins/. Arguments are the players, e.g.
# `stubs/proxy.sh Steve:servermanager Alex`; commands are read from standard input.
set -eu
root=$(cd "$(dirname "$0")/.." && pwd)
mvn -B -q -f "$root/pom.xml" dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile="$root/target/api.classpath"
mkdir -p "$root/proxy/plugins"
cp "$root/target/ServerManager.jar" "$root/proxy/plugins/"
cd "$root/proxy"
exec java -cp "$root/target/ServerManager-proxy.jar:$(cat "$root/target/api.classpath")" net.md_5.bungee.BungeeCord "$@"
