#!/usr/bin/env python3
"""Stand-in for the app's HTTP backend, which is not to be had (a test and run aid, not the real server).

One process on port 80 answers every host the app names, at the address stubs/hosts gives them.
It routes on the path and the form field action_flag, reads urlencoded and multipart bodies and
answers JSON in the shapes the app's screens parse. State lives in memory, seeded from data.json:
what a screen posts is stored and then shows in the lists.

    python3 stubs/server.py [port]
"""
import datetime
import json
import os
import struct
import sys
import threading
import urllib.parse
import zlib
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


def klass(cid):
    return next((c for c in DB["classes"] if str(c["id"]) == str(cid)), None)


def grade(gid):
    return next((g for g in DB["grades"] if g["id"] == gid), None)


def page(rows, number, size=10):
    """Rows of page `number` (from 1) and the count of pages."""
    pages = max(1, -(-len(rows) // size))
    number = min(max(1, int(number or 1)), pages)
    return rows[(number - 1) * size:number * size], number, pages


def ids(text):
    """The ids of a list written as "[3,7]"."""
    return [int(i) for i in text.strip("[] ").split(",") if i.strip()]


def now():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M")


# ------------------------------------------------------------ school news

def news_list(p):
    rows, number, pages = page(sorted(DB["news"], key=lambda n: n["newsDate"], reverse=True),
                               p.get("pageNum"), int(p.get("pagecount") or 10))
    return ok({"msg": [{k: n[k] for k in ("newsId", "newsTitle", "newsDate")} for n in rows],
               "maxPage": pages, "pageNum": number})


def news_detail(p):
    news = next((n for n in DB["news"] if str(n["newsId"]) == p.get("newsId")), None)
    if news is None:
        return fail("资讯不存在")
    news["newsClick"] += 1
    return ok({"news": news})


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


# ---------------------------------------------------------- class notices

def notice(p):
    return next((n for n in DB["classNotices"] if str(n["id"]) == p.get("noticeId", p.get("classnoticeId"))), None)


def class_notices(p, rows):
    uid = int(p.get("userInformationId") or 0)
    rows, number, pages = page(sorted(rows, key=lambda n: n["id"], reverse=True), p.get("pageNo"))
    return ok({"notice": {"allPages": pages, "currentPage": number, "currentList": [
        {"id": n["id"], "title": n["title"], "name": user(n["userInformationId"])["name"], "dateStr": n["dateStr"],
         "isRead": 1 if uid in n["readBy"] else 0, "root": user(n["userInformationId"])["root"]} for n in rows]}})


def student_notices(p):
    me = user(p.get("userInformationId"))
    return class_notices(p, [n for n in DB["classNotices"] if me and n["classId"] == me.get("classId")])


def teacher_sent_notices(p):
    return class_notices(p, [n for n in DB["classNotices"] if str(n["classId"]) == p.get("classId")
                             and str(n["userInformationId"]) == p.get("userInformationId")])


def all_class_notices(p):
    return class_notices(p, [n for n in DB["classNotices"] if str(n["classId"]) == p.get("classId")])


def notice_detail(p):
    n = notice(p)
    if n is None:
        return fail("通知不存在")
    uid = int(p.get("userInformationId") or 0)
    if uid not in n["readBy"]:
        n["readBy"].append(uid)
    return ok({"notice": {"content": n["content"], "title": n["title"], "dateStr": n["dateStr"],
                          "username": user(n["userInformationId"])["name"], "userInformationId": n["userInformationId"]}})


def delete_notice(p):
    n = notice(p)
    if n is None or str(n["userInformationId"]) != p.get("userInformationId"):
        return fail("只能删除自己发布的通知")
    DB["classNotices"].remove(n)
    return ok(message="删除成功")


def notice_statistics(p):
    n = notice(p)
    if n is None:
        return fail("通知不存在")
    c = klass(n["classId"])
    g = grade(c["gradeId"])
    parents = [u for u in DB["users"] if u["root"] == 2 and u.get("classId") == n["classId"]]
    unread = [u for u in parents if u["id"] not in n["readBy"]]
    return ok({"read": len(parents) - len(unread), "noread": len(unread), "noreadArray": [
        {"schoolName": school(g["schoolId"])["schoolName"], "gradeName": g["gradeName"], "username": u["name"]}
        for u in unread]})


def add_class_notices(p):
    sender = user(p.get("userInformationId"))
    targets = ids(p.get("classIds", ""))
    if sender is None or not targets or any(klass(c) is None for c in targets):
        return fail("发布失败")
    for c in targets:
        DB["classNotices"].append({"id": max([n["id"] for n in DB["classNotices"]] + [0]) + 1, "classId": c,
                                   "userInformationId": sender["id"], "title": p.get("title", ""),
                                   "content": p.get("content", ""), "dateStr": now(), "isImportant": 1, "readBy": []})
    return ok(message="发布成功")


def edit_class_notice(p):
    n = notice(p)
    if n is None or str(n["userInformationId"]) != p.get("userInformationId"):
        return fail("只能修改自己发布的通知")
    n.update(title=p.get("title", ""), content=p.get("content", ""), isImportant=int(p.get("isImportant") or 0))
    return ok(message="修改成功")


def teacher_classes(p):
    me = user(p.get("userInformationId"))
    return ok({"list": [{"id": c, "className": klass(c)["className"]} for c in (me or {}).get("classIds", [])]})


def class_students(p):
    me = user(p.get("userInformationId"))
    classes, students = [], {}
    for c in (me or {}).get("classIds", []):
        rows = [{"id": u["id"], "name": u["name"], "phone": u["phone"]} for u in DB["users"]
                if u["root"] == 2 and u.get("classId") == c]
        classes.append({"classId": c, "className": klass(c)["className"], "totalNumber": len(rows)})
        students[str(c)] = rows
    return ok({"classes": classes, "map": students})


def get_location(p):
    loc = DB["locations"].get(p.get("userInformationId", ""))
    return ok(loc) if loc else fail("暂无位置信息")


# ------------------------------------------------------------------ albums

IMAGES = {}  # uploaded image name -> bytes, served under /images/nomal/ and /images/min/


def image_url(name, size="nomal"):
    return "%s/images/%s/%s" % (DB["domain"], size, name)


def png(width, height, rgb):
    """A plain PNG of one colour (the seeded photos)."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def image_bytes(path):
    size, _, name = path[len("/images/"):].partition("/")
    if size not in ("nomal", "min") or not name:
        return None
    if name in IMAGES:
        return IMAGES[name]
    if any(name == r["file"] for r in DB["schoolPhotos"] + DB["classPhotos"] + DB["userPhotos"]):
        h = zlib.crc32(name.encode())
        return png(320 if size == "nomal" else 80, 240 if size == "nomal" else 80,
                   (h & 255, h >> 8 & 255, h >> 16 & 255))
    return None


def store_image(p, field, prefix):
    """Keeps the uploaded file of `field` under a new unique name; None when none was sent."""
    upload = p.get(field)
    if not isinstance(upload, tuple):
        upload = next((v for v in p.values() if isinstance(v, tuple)), None)
    if upload is None or not upload[1]:
        return None
    name = "%s%d_%d.jpg" % (prefix, len(IMAGES) + 1, int(datetime.datetime.now().timestamp() * 1000))
    IMAGES[name] = upload[1]
    return name


def next_id(rows):
    return max([r["id"] for r in rows] + [0]) + 1


def slice_page(rows, p):
    """Page pageIndex (from 1) of pageSize rows; a page past the end is empty."""
    size, number = int(p.get("pageSize") or 20), max(1, int(p.get("pageIndex") or 1))
    return rows[(number - 1) * size:number * size]


def school_photos(p):
    rows = [r for r in DB["schoolPhotos"] if p.get("schoolId", "0") in ("0", "", str(r["schoolId"]))]
    rows = slice_page(sorted(rows, key=lambda r: r["id"], reverse=True), p)
    return ok({"listschoolPhoto": [{"id": r["id"], "photo": image_url(r["file"]), "photo2": image_url(r["file"], "min"),
                                    "content": r["content"], "createtime": r["createtime"], "adminName": r["adminName"]}
                                   for r in rows]})


def album_classes(p):
    """The classes an album request is about: classId, else those of user userId."""
    if p.get("classId", "0") not in ("0", ""):
        return [int(p["classId"])]
    me = user(p.get("userId")) or {}
    return me.get("classIds") or [me.get("classId")]


def class_photos(p):
    classes = album_classes(p)
    rows = [r for r in DB["classPhotos"] if r["classId"] in classes
            and p.get("classFileid") in (None, str(r.get("classFileid")))]
    rows = slice_page(sorted(rows, key=lambda r: r["id"], reverse=True), p)
    folders = {f["id"]: f["title"] for f in DB["classFiles"]}
    return ok({"listClassPhoto": [{"id": r["id"], "photo": image_url(r["file"]), "photo2": image_url(r["file"], "min"),
                                   "content": r["content"], "createtime": r["createtime"],
                                   "className": klass(r["classId"])["className"],
                                   "fileName": folders.get(r.get("classFileid"), ""),
                                   "userName": user(r["userId"])["name"]} for r in rows]})


def class_files(p):
    classes, today = album_classes(p), now()[:10]
    rows = []
    for f in DB["classFiles"]:
        if f["classId"] in classes:
            photos = [r for r in DB["classPhotos"] if r.get("classFileid") == f["id"]]
            c = klass(f["classId"])
            rows.append({"id": f["id"], "title": f["title"], "name": f["name"], "className": c["className"],
                         "schoolName": school(grade(c["gradeId"])["schoolId"])["schoolName"], "num": len(photos),
                         "newphoto": len([r for r in photos if r["createtime"].startswith(today)])})
    return ok({"listPhoto": rows})


def add_class_photo(p):
    sender, c = user(p.get("userId")), klass(p.get("classId"))
    name = store_image(p, "file", "c")
    if sender is None or c is None or name is None:
        return fail("上传失败")
    DB["classPhotos"].append({"id": next_id(DB["classPhotos"]), "classId": c["id"], "userId": sender["id"],
                              "classFileid": int(p["classFileid"]) if p.get("classFileid") else None,
                              "file": name, "content": p.get("content", ""), "createtime": now()})
    return ok(message="上传成功")


def delete_class_photos(p):
    chosen = ids(p.get("str", ""))
    rows = [r for r in DB["classPhotos"] if r["id"] in chosen]
    if not rows:
        return fail("请选择要删除的照片")
    for r in rows:
        DB["classPhotos"].remove(r)
    return ok(message="删除成功")


def user_photos(p):
    rows = sorted([r for r in DB["userPhotos"] if str(r["userId"]) == p.get("userInformationId")],
                  key=lambda r: r["id"], reverse=True)
    return ok({"list": [r["file"] for r in rows],
               "list_full": [{"id": r["id"], "normal": image_url(r["file"]), "min": image_url(r["file"], "min")}
                             for r in rows]})


def add_user_photo(p):
    owner, name = user(p.get("userInformationId")), store_image(p, "uploadFile", "u")
    if owner is None or name is None:
        return fail("上传失败")
    DB["userPhotos"].append({"id": next_id(DB["userPhotos"]), "userId": owner["id"], "file": name})
    return ok(message="上传成功")


def delete_user_photos(p):
    """deletePhoto is a JSON list of ids (ImageGridFragment3) or of paths with the owner (MyPhotoView)."""
    try:
        chosen = [str(x) for x in json.loads(p.get("deletePhoto") or "[]")]
    except ValueError:
        return fail("参数错误")
    rows = [r for r in DB["userPhotos"] if str(r["id"]) in chosen or (
        r["file"] in chosen and str(r["userId"]) == p.get("userInformationId"))]
    if not rows:
        return fail("请选择要删除的照片")
    for r in rows:
        DB["userPhotos"].remove(r)
    return ok(message="删除成功")


ACTIONS = {
    "/servlet/LoginAction": {
        "findPassword": find_password,
    },
    "/app/getMsgApi.action": {None: news_list},
    "/app/MsgDetailApi.action": {None: news_detail},
    "/NoticeJsonAction": {
        "getStudentNotices": student_notices,
        "getTeacherSendNotices": teacher_sent_notices,
        "getAllStudentNotices": all_class_notices,
        "getStudentNotice": notice_detail,
        "deleteClassNotice": delete_notice,
        "getStudentStatistics": notice_statistics,
    },
    "/servlet/photoJsonAction": {
        "listschoolPhoto": school_photos,
        "listClassPhoto": class_photos,
        "listClassFile": class_files,
        "addClassPhoto": add_class_photo,
        "deleteAllClassPhoto": delete_class_photos,
    },
    "/servlet/starShineJsonAction": {
        "addTbClassnotices02": add_class_notices,
        "classNoticeDetailUpdate": edit_class_notice,
        "findTeacherClass": teacher_classes,
        "contactsStudent": class_students,
        "theMore": the_more,
        "everydayMemuToJson": everyday_menu,
        "contacts": contacts,
        "getLocation": get_location,
        "finduserphotoToJson": user_photos,
        "userphotoAddToJson": add_user_photo,
        "deleteUserphotoToJson": delete_user_photos,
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

    def do_GET(self):
        with LOCK:
            data = image_bytes(urllib.parse.urlsplit(self.path).path)
        if data is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", "image/png" if data.startswith(b"\x89PNG") else "image/jpeg")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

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
    with open(os.path.join(HERE, "hosts")) as f:
        address = f.read().split()[0]
    ThreadingHTTPServer((address, port), Handler).serve_forever()
