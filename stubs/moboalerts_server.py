#!/usr/bin/env python3
"""Stand-in for the mobo alerts server that MoboAlertsManager asks (it cannot be had).

Usage: moboalerts_server.py PORT FILE. Listens on 127.0.0.1:PORT and answers the app's POST to
/ma2/ (form fields app_package, store, lang, last_updated, ...) in the JSON form that
MoboAlertsServerResponse reads: minTimeBetweenAlerts, "alerts" newer than last_updated, "delete"
(the ids of deleted alerts newer than last_updated) and "updated" (the newest time it knows).
FILE, read again on each request (missing: no alerts), holds
{"minTimeBetweenAlerts": ms, "alerts": [{"app_package": .., "store": .., "lang": .., "updated": ..,
"deleted": true|false, and the alert's fields by MoboAlert's names, "id" for its id}]}.
Times are strings that sort as text, such as "2024-05-01 10:00:00".
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

OWN_KEYS = ("app_package", "store", "lang", "updated", "deleted")


def answer(data, form):
    since = form.get("last_updated", "")
    mine = [a for a in data.get("alerts", [])
            if all(a.get(k) == form.get(k) for k in ("app_package", "store", "lang"))]
    newer = [a for a in mine if a["updated"] > since]
    return {"minTimeBetweenAlerts": data.get("minTimeBetweenAlerts", 600000),
            "delete": [a["id"] for a in newer if a.get("deleted")],
            "alerts": [{k: v for k, v in a.items() if k not in OWN_KEYS}
                       for a in newer if not a.get("deleted")],
            "updated": max([since] + [a["updated"] for a in mine])}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        if self.path.rstrip("/") != "/ma2":
            self.send_error(404)
            return
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        try:
            with open(sys.argv[2], encoding="utf-8") as f:
                data = json.load(f)
        except FileNotFoundError:
            data = {}
        out = json.dumps(answer(data, form)).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
