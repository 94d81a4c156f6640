#!/usr/bin/env bash
# The station for this machine: installs Icecast (Debian's icecast2) if missing, starts it on
# 127.0.0.1:8000 with stubs/icecast.xml, feeds /stream with bytes as audio/mpeg and sets an
# "Artist - Title" from a short list every few seconds, until stopped.
set -u
here=$(cd "$(dirname "$0")" && pwd)
command -v icecast2 >/dev/null || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq icecast2; } >/dev/null
work=$(mktemp -d)
sed "s|@LOGDIR@|$work|" "$here/icecast.xml" > "$work/icecast.xml"
[ "$(id -u)" = 0 ] && chown icecast2:icecast "$work" || sed -i '/<changeowner>/,/<\/changeowner>/d' "$work/icecast.xml"
icecast2 -c "$work/icecast.xml" &
trap 'kill $(jobs -p) 2>/dev/null; rm -rf "$work"' EXIT
trap 'exit 0' TERM INT
until curl -s -o /dev/null http://127.0.0.1:8000/; do sleep 0.2; done
while :; do head -c 16000 /dev/urandom; sleep 1; done |
    curl -s -T - -H "Content-Type: audio/mpeg" -u source:station-source http://127.0.0.1:8000/stream &
songs=("Los Ángeles Azules - Cumbia del Mar" "Natalia Lafourcade - Hasta la Raíz" "Café Tacvba - Eres" "Julieta Venegas - Limón y Sal")
i=0
while :; do
    sleep 4
    song=${songs[i % ${#songs[@]}]}
    curl -s -o /dev/null -u admin:station-admin -G --data-urlencode "song=$song" \
        "http://127.0.0.1:8000/admin/metadata?mount=/stream&mode=updinfo" && echo "title: $song"
    i=$((i + 1))
done
