#!/usr/bin/env bash
# Starts (or with "stop", stops) the MariaDB of the ZTL server with conf/myplaztl.ini.
# On first use it initialises the data folder and creates the account of conf/ztl-manager.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
ini=conf/myplaztl.ini
get() { sed -n "s/^$1=//p" "$2" | head -1; }
# mariadbd reads relative paths against its own base folder: make them absolute here
abs() { case "$1" in /*) echo "$1";; *) echo "$PWD/$1";; esac; }
datadir=$(abs "$(get datadir "$ini")"); socket=$(abs "$(get socket "$ini")")
pidfile=$(abs "$(get pid-file "$ini")"); errlog=$(abs "$(get log-error "$ini")")
paths=(--datadir="$datadir" --socket="$socket" --pid-file="$pidfile" --log-error="$errlog")
me=$(id -un)
client() { mariadb --no-defaults --protocol=socket -S "$socket" -u "$me" "$@"; }

if [ "${1:-start}" = stop ]; then
	[ -f "$pidfile" ] && kill "$(cat "$pidfile")" && while [ -f "$pidfile" ]; do sleep 0.2; done
	exit 0
fi
if client -e 'SELECT 1' >/dev/null 2>&1; then echo "MariaDB already running"; exit 0; fi
mkdir -p "$datadir"
if [ ! -d "$datadir/mysql" ]; then
	mariadb-install-db --defaults-file="$ini" "${paths[@]}" --user="$me" --auth-root-authentication-method=socket \
		--auth-root-socket-user="$me" --skip-test-db >/dev/null
fi
nohup mariadbd --defaults-file="$ini" "${paths[@]}" --user="$me" >/dev/null 2>&1 &
for _ in $(seq 100); do client -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 0.3; done
client -e 'SELECT 1' >/dev/null 2>&1 || { echo "MariaDB did not start: see $errlog" >&2; exit 1; }
user=$(get db.user conf/ztl-manager.properties); pw=$(get db.password conf/ztl-manager.properties)
for host in localhost 127.0.0.1; do
	client -e "CREATE USER IF NOT EXISTS '$user'@'$host' IDENTIFIED BY '$pw'; GRANT ALL ON plates.* TO '$user'@'$host';"
done
echo "MariaDB started on port $(get port "$ini")"
