#!/usr/bin/env bash
# Stand-in for the app's XMPP server: installs Debian's prosody when missing, starts it with
# prosody.cfg.lua beside this file (127.0.0.1:5222, domain j003.chat.example; data, pid and log in
# /tmp/j003-prosody) unless it already runs, waits for the port, and registers the accounts of
# the center, customer service and the sample reseller. Idempotent; run as root.
set -euo pipefail
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
run=/tmp/j003-prosody
if ! command -v prosody >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq prosody
fi
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
mkdir -p "$run/data"
# a stale pid file may name a live process that is not prosody, so look at its command line
if ! grep -qs prosody "/proc/$(cat "$run/prosody.pid" 2>/dev/null || echo 0)/cmdline"; then
  # a prosody of the package's own config would hold the port with another domain
  if up; then service prosody stop >/dev/null 2>&1 || true; fi
  setsid prosody --config "$cfg" </dev/null >>"$run/prosody.out" 2>&1 &
fi
for _ in $(seq 1 100); do up && break; sleep 0.2; done
up || { cat "$run/prosody.out" "$run/prosody.log" >&2; exit 1; }
for account in center:center123 cs:cs123 ds0001_081234567890:xds0001; do
  prosodyctl --config "$cfg" register "${account%%:*}" j003.chat.example "${account#*:}"
done
echo "prosody up on 127.0.0.1:5222 (j003.chat.example)"
