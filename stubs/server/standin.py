#!/usr/bin/env python3
"""Local stand-in for the outside servers the app talks to (podcast file hosts and feeds, RSS and
video feeds, and a SHOUTcast radio station). It serves the files under stubs/server/www on
localhost only, and, as the station:

    /live     an endless MP3 stream (www/live.mp3 over and over) answered over HTTP/1.0; a client
              that sends "Icy-MetaData: 1" gets "icy-metaint" and, after every that many bytes, a
              metadata block "StreamTitle='...';" whose title changes every TITLE_SECONDS
    /7.html   the station's status page: currentlisteners,streamstatus,peaklisteners,maxlisteners,
              uniquelisteners,bitrate,songtitle, counted from the /live clients

Tests change what it serves with two hooks, each answered with 204:

    /_alias   /_alias?/rss/17645.xml=/rss/17645-next.xml serves the second path at the first from
              then on; /_alias with no query drops every alias
    /_title   /_title?Artist%20-%20Song fixes the station's title (in the stream and on /7.html);
              /_title with no query goes back to the timed titles

    python3 stubs/server/standin.py [port]      (default 8765, or $STANDIN_PORT)
"""
import http.server
import os
import sys
import threading
import time
import urllib.parse

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "www")
META_INTERVAL = 8192
TITLE_SECONDS = 20
BITRATE_KBPS = 32
MAX_LISTENERS = 100
TITLES = ["Stand-in Radio - Morning Song", "Stand-in Radio - Noon Song", "Stand-in Radio - Evening Song"]

lock = threading.Lock()
listeners = {"current": 0, "peak": 0, "unique": set()}
ALIASES = {}
TITLE = {}


def current_title():
    return TITLE.get("now") or TITLES[int(time.time() // TITLE_SECONDS) % len(TITLES)]


def metadata_block(title):
    text = ("StreamTitle='%s';" % title.replace("'", "")).encode("utf-8")
    blocks = (len(text) + 15) // 16
    return bytes([blocks]) + text.ljust(blocks * 16, b"\0")


class Handler(http.server.SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=ROOT, **kwargs)

    def do_GET(self):
        path, _, query = self.path.partition("?")
        if path in ALIASES:
            self.path = ALIASES[path]
            path = self.path.split("?")[0]
        if path == "/_alias":
            if not query:
                ALIASES.clear()
            ALIASES.update(urllib.parse.parse_qsl(query))
            self.no_content()
        elif path == "/_title":
            TITLE["now"] = urllib.parse.unquote(query)
            self.no_content()
        elif path == "/live":
            self.stream()
        elif path == "/7.html":
            self.status_page()
        else:
            super().do_GET()

    def no_content(self):
        self.send_response(204)
        self.end_headers()

    def status_page(self):
        with lock:
            fields = [listeners["current"], 1, listeners["peak"], MAX_LISTENERS, len(listeners["unique"]),
                      BITRATE_KBPS, current_title()]
        body = ("<html><body>%s</body></html>" % ",".join(str(f) for f in fields)).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/html")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def stream(self):
        with open(os.path.join(ROOT, "live.mp3"), "rb") as f:
            audio = f.read()
        metadata = self.headers.get("Icy-MetaData") == "1"
        self.send_response(200)
        self.send_header("Content-Type", "audio/mpeg")
        self.send_header("icy-name", "Stand-in Radio")
        self.send_header("icy-br", str(BITRATE_KBPS))
        if metadata:
            self.send_header("icy-metaint", str(META_INTERVAL))
        self.end_headers()
        with lock:
            listeners["current"] += 1
            listeners["peak"] = max(listeners["peak"], listeners["current"])
            listeners["unique"].add(self.client_address[0])
        try:
            sent, offset = 0, 0
            while True:
                chunk = META_INTERVAL - sent if metadata else 4096
                data = (audio[offset:] + audio * 2)[:chunk]
                offset = (offset + len(data)) % len(audio)
                self.wfile.write(data)
                sent += len(data)
                if metadata and sent == META_INTERVAL:
                    self.wfile.write(metadata_block(current_title()))
                    sent = 0
                # Four times the bit rate, so a reader gets the first title within a second.
                time.sleep(len(data) / (BITRATE_KBPS * 1000 / 8) / 4)
        except (BrokenPipeError, ConnectionResetError):
            pass
        finally:
            with lock:
                listeners["current"] -= 1

    def log_message(self, fmt, *args):
        sys.stderr.write("standin: " + (fmt % args) + "\n")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else int(os.environ.get("STANDIN_PORT", "8765"))
    server = http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("standin: serving %s on http://localhost:%d/" % (ROOT, port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
