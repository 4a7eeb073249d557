#!/usr/bin/env python3
"""Stand-in for the app's HTTP backend, which is not to be had (a test and run aid, not the real server).

One process on port 80 answers every host the app names (stubs/hosts points them at 127.0.0.1).
It routes on the path and the form field action_flag, reads urlencoded and multipart bodies and
answers JSON in the shapes the app's screens parse. State lives in memory, seeded from data.json:
what a screen posts is stored and then shows in the lists.

    python3 stubs/server.py [port]
"""
import datetime
import json
import os
import sys
import threading
import urllib.parse
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DB = json.load(f)
LOCK = threading.Lock()


def ok(data=None, message="成功"):
    reply = {"succ": True, "message": message}
    if data is not None:
        reply["data"] = data
    return reply


def fail(message):
    return {"succ": False, "message": message}


def user(uid):
    return next((u for u in DB["users"] if str(u["id"]) == str(uid)), None)


def school(sid):
    return next((s for s in DB["schools"] if str(s["id"]) == str(sid)), None)


# ---------------------------------------------------------------- LoginAction

def find_password(p):
    return ok(DB["help"])


# ------------------------------------------------------- starShineJsonAction

def the_more(p):
    schools = [{"schoolName": s["schoolName"], "phone": s["phone"], "address": s["address"]} for s in DB["schools"]]
    return ok(dict(DB["group"], schools=schools))


def everyday_menu(p):
    try:
        day = datetime.date.fromisoformat(p.get("nowDate", ""))
    except ValueError:
        return fail("日期格式错误")
    menus = DB["menus"].get(p.get("schoolId", ""))
    if not menus:
        return ok({"item": {"stapleFood": "", "dishes": "", "fruit": ""}})
    return ok({"item": menus[day.toordinal() % len(menus)]})


def contacts(p):
    schools, people = [], {}
    for s in DB["schools"]:
        rows = [{"name": u["name"], "phone": u["phone"]} for u in DB["users"]
                if u["schoolId"] == s["id"] and u["root"] in (0, 1)]
        schools.append({"id": s["id"], "schoolName": s["schoolName"], "number": len(rows)})
        people[str(s["id"])] = rows
    return ok({"schools": schools, "map": people})


def get_location(p):
    loc = DB["locations"].get(p.get("userInformationId", ""))
    return ok(loc) if loc else fail("暂无位置信息")


ACTIONS = {
    "/servlet/LoginAction": {
        "findPassword": find_password,
    },
    "/servlet/starShineJsonAction": {
        "theMore": the_more,
        "everydayMemuToJson": everyday_menu,
        "contacts": contacts,
        "getLocation": get_location,
    },
}


def parse_body(headers, body):
    """Form fields of an urlencoded or multipart body; an uploaded file as (filename, bytes)."""
    ctype = headers.get("Content-Type", "")
    fields = {}
    if ctype.startswith("multipart/"):
        msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            data = part.get_payload(decode=True) or b""
            if part.get_filename():
                fields[name] = (part.get_filename(), data)
            else:
                fields[name] = data.decode("utf-8")
    else:
        for k, v in urllib.parse.parse_qsl(body.decode("utf-8"), keep_blank_values=True):
            fields[k] = v
    return fields


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        fields = parse_body(self.headers, body)
        path = urllib.parse.urlsplit(self.path).path
        action = ACTIONS.get(path, {}).get(fields.get("action_flag"))
        if action is None:
            self.send_error(404)
            return
        with LOCK:
            reply = action(fields)
        self.send_json(reply)

    def send_json(self, reply):
        data = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("stub %s %s\n" % (self.headers.get("Host"), fmt % args))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
