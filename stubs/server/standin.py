#!/usr/bin/env python3
"""Local stand-in for the outside servers the app talks to (podcast file hosts and feeds, RSS and
video feeds). It serves the files under stubs/server/www on localhost only.

    python3 stubs/server/standin.py [port]      (default 8765, or $STANDIN_PORT)
"""
import http.server
import os
import sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "www")


class Handler(http.server.SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=ROOT, **kwargs)

    def log_message(self, fmt, *args):
        sys.stderr.write("standin: " + (fmt % args) + "\n")


# --- RSS and YouTube feeds (issues 10 and 11) ---------------------------------------------------
# A test can make a feed change: GET /_alias?/rss/17645.xml=/rss/17645-next.xml serves the second
# file at the first path from then on; GET /_alias with no query drops every alias.
import urllib.parse

ALIASES = {}


def _feed_do_GET(self, _serve=Handler.do_GET):
    path, _, query = self.path.partition("?")
    if path == "/_alias":
        if not query:
            ALIASES.clear()
        ALIASES.update(urllib.parse.parse_qsl(query))
        self.send_response(204)
        self.end_headers()
        return
    self.path = ALIASES.get(path, self.path)
    _serve(self)


Handler.do_GET = _feed_do_GET


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else int(os.environ.get("STANDIN_PORT", "8765"))
    server = http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("standin: serving %s on http://localhost:%d/" % (ROOT, port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
