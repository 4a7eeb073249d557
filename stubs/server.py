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


# ------------------------------------------------- class forum, class pickers (issue 16)

FILES = {}  # path served by GET -> bytes of an uploaded file


def save_upload(fields, name, *folders):
    """Stores the request's uploaded file (any file field) as `name` under each folder; "" if none."""
    upload = next((v for v in fields.values() if isinstance(v, tuple)), None)
    if upload is None or not upload[1]:
        return ""
    for folder in folders:
        FILES[folder + name] = upload[1]
    return name


def url(path):
    return DB["domain"] + path


def replies_of(d):
    return [r for r in DB["discussReplies"] if r["discussId"] == d["id"]]


def post_row(d):
    u = user(d["userInformationId"])
    return {"id": d["id"], "picture": d["picture"], "content": d["content"], "gravatar": u.get("gravatar", ""),
            "name": u["name"], "commentNum": len(replies_of(d)), "time": d["time"], "userInformationId": u["id"],
            "root": u["root"], "voice": d["voice"] and url("/voice/" + d["voice"]), "voiceLength": d["voiceLength"]}


def reply_row(r):
    u = user(r["userInformationId"])
    return {"id": r["id"], "content": r["content"], "gravatar": u.get("gravatar", ""), "name": u["name"],
            "time": r["time"], "userInformationId": u["id"], "root": u["root"],
            "picture_full": r["picture"] and url("/images/nomal/" + r["picture"]),
            "picture_full_min": r["picture"] and url("/images/min/" + r["picture"]),
            "voice": r["voice"] and url("/voice/" + r["voice"]), "voiceLength": r["voiceLength"]}


def posts_page(p, rows, key=lambda d: d["id"]):
    rows, number, pages = page(sorted(rows, key=key, reverse=True), p.get("currentPage"),
                               int(p.get("countPerPage") or 10))
    return ok({"item": {"allPages": pages, "currentPage": number, "currentList": [post_row(d) for d in rows]}})


def class_posts(p):
    me = user(p.get("userInformationId"))
    cid = me.get("classId") if me and "classId" not in p else int(p.get("classId") or 0)
    return posts_page(p, [d for d in DB["discuss"] if d["classId"] == cid])


def school_posts(p):
    return [d for d in DB["discuss"] if str(grade(klass(d["classId"])["gradeId"])["schoolId"]) == p.get("schoolId")]


def hot_posts(p):
    return posts_page(p, school_posts(p), key=lambda d: (len(replies_of(d)), d["id"]))


def new_posts(p):
    return posts_page(p, school_posts(p))


def new_post(p):
    me = user(p.get("userInformationId"))
    cid = int(p.get("classId") or 0) if "classId" in p else (me or {}).get("classId")
    if me is None or klass(cid) is None:
        return fail("发表失败")
    pid = max([d["id"] for d in DB["discuss"]] + [0]) + 1
    voice = p.get("isVoice") == "1"
    name = save_upload(p, "discuss%d.%s" % (pid, "mp3" if voice else "jpg"),
                       *(["/voice/"] if voice else ["/images/nomal/", "/images/min/"]))
    if not p.get("content", "").strip() and not name:
        return fail("发送信息为空!")
    DB["discuss"].append({"id": pid, "classId": cid, "userInformationId": me["id"], "content": p.get("content", ""),
                          "picture": "" if voice else name, "voice": name if voice else "",
                          "voiceLength": int(p.get("voiceLength") or 0), "time": now()})
    return ok(message="发表成功")


def post_replies(p):
    d = next((d for d in DB["discuss"] if str(d["id"]) == p.get("discussId")), None)
    if d is None:
        return fail("帖子不存在")
    rows, number, pages = page(replies_of(d), p.get("currentPage"), int(p.get("countPerPage") or 10))
    return ok({"item": {"allPages": pages, "currentPage": number, "currentList": [reply_row(r) for r in rows]}})


def new_reply(p):
    d = next((d for d in DB["discuss"] if str(d["id"]) == p.get("discussId")), None)
    me = user(p.get("userInformationId"))
    if d is None or me is None:
        return fail("回复失败")
    rid = max([r["id"] for r in DB["discussReplies"]] + [0]) + 1
    voice = p.get("isVoice") == "1"
    name = save_upload(p, "reply%d.%s" % (rid, "mp3" if voice else "jpg"),
                       *(["/voice/"] if voice else ["/images/nomal/", "/images/min/"]))
    if not p.get("content", "").strip() and not name:
        return fail("发送信息为空!")
    r = {"id": rid, "discussId": d["id"], "userInformationId": me["id"], "content": p.get("content", ""),
         "picture": "" if voice else name, "voice": name if voice else "",
         "voiceLength": int(p.get("voiceLength") or 0), "time": now()}
    DB["discussReplies"].append(r)
    return ok({"item": {"commentNum": len(replies_of(d)), "discusscommitVo": reply_row(r)}}, "回复成功")


def headmaster_classes(p):
    grades = [g for g in DB["grades"] if str(g["schoolId"]) == p.get("schoolId")]
    return ok({"gradeList": [{"id": g["id"], "gradeName": g["gradeName"]} for g in grades],
               "classList": {str(g["id"]): [{"id": c["id"], "className": c["className"]} for c in DB["classes"]
                                            if c["gradeId"] == g["id"]] for g in grades}})
# ------------------------------------------------- growth records (成长档案)

def png(seed, width=240, height=180):
    """A solid-colour PNG, the colour taken from seed (stand-in photos for the seeded records)."""
    rgb = bytes((60 + (seed * 67) % 170, 80 + (seed * 41) % 150, 90 + (seed * 29) % 140))
    raw = (b"\x00" + rgb * width) * height
    chunk = lambda kind, data: (struct.pack(">I", len(data)) + kind + data
                                + struct.pack(">I", zlib.crc32(kind + data)))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def store_image(name, data):
    """Serves an image at the full-size and the thumbnail address (the same picture)."""
    FILES["/images/nomal/" + name] = FILES["/images/min/" + name] = data


def growingup_photos(rows):
    return [{"id": f["id"], "minPath": DB["domain"] + "/images/min/" + f["file"],
             "normalPath": DB["domain"] + "/images/nomal/" + f["file"]} for f in rows]


def growingup_uploads(p):
    """The photos of a multipart post (parts named img), stored and served; their rows."""
    rows, last = [], max([f["id"] for g in DB["growingups"] for f in g["teacherPhotos"] + g["studentPhotos"]] + [0])
    for fid, (filename, data) in enumerate(p.get("img[]", []), last + 1):
        rows.append({"id": fid, "file": "gu%d%s" % (fid, os.path.splitext(filename)[1] or ".jpg")})
        store_image(rows[-1]["file"], data)
    return rows


def growingup_list(p):
    rows = sorted([g for g in DB["growingups"] if str(g["studentId"]) == p.get("userInformationId")],
                  key=lambda g: (g["time"], g["id"]), reverse=True)
    size, number = int(p.get("countPerPage") or 10), max(1, int(p.get("currentPage") or 1))
    return ok({"page": {"allPages": max(1, -(-len(rows) // size)), "currentPage": number, "currentList": [
        {"id": g["id"], "teacherComment": g["teacherComment"], "studentIsReply": 1 if g["studentComment"] else 0,
         "starLevel": g["starLevel"], "name": user(g["teacherId"])["name"], "time": g["time"]}
        for g in rows[(number - 1) * size:number * size]]}})


def growingup_detail(p):
    g = next((g for g in DB["growingups"] if str(g["id"]) == p.get("growingupId")), None)
    if g is None:
        return fail("档案不存在")
    names = {i["id"]: i["name"] for i in DB["growingupItems"]}
    return ok({"teacherPhoto": growingup_photos(g["teacherPhotos"]),
               "studentPhoto": growingup_photos(g["studentPhotos"]),
               "item": [{"name": names.get(i["id"], ""), "starLevel": i["starLevel"]} for i in g["items"]],
               "teacherComment": g["teacherComment"], "starLevel": g["starLevel"],
               "studentComment": g["studentComment"]})


def growingup_items(p):
    groups = DB["growingupGroups"]
    group = next((x for x in groups if str(x["id"]) == p.get("groupId")), None) if "groupId" in p else groups[0]
    return ok({"item": DB["growingupItems"], "group": [{"id": x["id"], "name": x["name"]} for x in groups],
               "groupDetail": [{"content": c} for c in (group or {"phrases": []})["phrases"]]})


def save_growingup_teacher(p):
    try:
        content = json.loads(p.get("content", ""))
    except ValueError:
        return fail("提交的内容有误")
    student, teacher = user(content.get("studentId")), user(content.get("userInformationId"))
    if student is None or student["root"] != 2 or teacher is None or teacher["root"] != 1:
        return fail("学生不存在")
    DB["growingups"].append({
        "id": max([g["id"] for g in DB["growingups"]] + [0]) + 1, "studentId": student["id"],
        "teacherId": teacher["id"], "time": datetime.date.today().isoformat(),
        "teacherComment": content.get("comment", ""), "starLevel": int(content.get("starLevel") or 0),
        "items": [{"id": int(i["id"]), "starLevel": int(i["starLevel"])} for i in content.get("items", [])],
        "teacherPhotos": growingup_uploads(p), "studentComment": "", "studentPhotos": []})
    return ok(message="发布成功")


def save_growingup_student(p):
    g = next((g for g in DB["growingups"] if str(g["id"]) == p.get("growingupId")), None)
    if g is None:
        return fail("档案不存在")
    g["studentComment"] = p.get("content", "")
    g["studentPhotos"] += growingup_uploads(p)
    return ok(message="回复成功")


for _g in DB["growingups"]:
    for _f in _g["teacherPhotos"] + _g["studentPhotos"]:
        store_image(_f["file"], png(_f["id"]))


# ------------------------------------- teachers, classmates, students and their profiles (issue 15)

DB["users"] += DB.pop("moreTeachers")
DB.setdefault("likes", [])  # [{userInformationId (who liked), respondentsId (whom), time}]
DB.setdefault("profiles", {})  # profile fields by user id
for _uid, _fields in DB.pop("people").items():  # seeded profiles and their avatars
    DB["profiles"][_uid] = dict(_fields, **DB["profiles"].get(_uid, {}))
    store_image(_fields["gravatar"], png(int(_uid), 120, 120))


def profile(uid):
    return DB["profiles"].setdefault(str(uid), {})


def good_num(uid):
    return sum(1 for l in DB["likes"] if l["respondentsId"] == uid)


def person_row(u, *keys):
    pr = profile(u["id"])
    return dict({"id": u["id"], "name": u["name"], "gravatar": pr.get("gravatar", "")},
                **{k: pr.get("courses" if k == "course" else k, "") for k in keys})


def my_home_page(p):
    """Anyone's profile: the keys of every role's page, so each screen finds the ones it reads."""
    u = user(p.get("userInformationId"))
    if u is None:
        return fail("用户不存在")
    pr, c = profile(u["id"]), klass(u.get("classId"))
    photos = sorted((r for r in DB.get("userPhotos", []) if r["userId"] == u["id"]), key=lambda r: -r["id"])
    return ok({"name": u["name"], "phone": u["phone"], "className": c["className"] if c else "",
               "goodNum": good_num(u["id"]), "userphoto": [r["file"] for r in photos], "leaverecords": [],
               **{k: pr.get(k, "") for k in
                  ("sex", "birthday", "address", "parent", "parentTitle", "gravatar", "courses", "sign")}})


def my_teachers(p):
    me = user(p.get("userInformationId"))
    return ok({"list": [person_row(u, "course") for u in DB["users"]
                        if me and u["root"] == 1 and me.get("classId") in u.get("classIds", [])]})


def schoolmates(p):
    """A parent's classmates (userInformationId), or the students of a class (classId)."""
    me = user(p.get("userInformationId"))
    cid = int(p.get("classId") or 0) if "classId" in p else (me or {}).get("classId")
    return ok({"list": [person_row(u, "birthday") for u in DB["users"]
                        if u["root"] == 2 and u.get("classId") == cid and u is not me]})


def school_teachers(p):
    rows = [u for u in DB["users"] if u["root"] == 1 and str(u["schoolId"]) == p.get("schoolId")
            and p.get("strLike", "") in u["name"]]
    rows, number, pages = page(rows, p.get("currentPage"), int(p.get("countPerPage") or 20))
    return ok({"item": {"allPages": pages, "currentPage": number,
                        "currentList": [person_row(u, "course") for u in rows]}})


def add_like(p):
    me, target = user(p.get("userInformationId")), user(p.get("respondentsId"))
    if me is None or target is None:
        return fail("点赞失败")
    DB["likes"].append({"userInformationId": me["id"], "respondentsId": target["id"], "time": now()})
    return ok({"goodNum": good_num(target["id"])}, "点赞成功")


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
    "/servlet/starShineJsonAction": {
        "addTbClassnotices02": add_class_notices,
        "classNoticeDetailUpdate": edit_class_notice,
        "findTeacherClass": teacher_classes,
        "contactsStudent": class_students,
        "theMore": the_more,
        "everydayMemuToJson": everyday_menu,
        "contacts": contacts,
        "getLocation": get_location,
        "classDiscussToJson": class_posts,
        "discussHotTopic": hot_posts,
        "discussFirstnew": new_posts,
        "forumPost": new_post,
        "classTbDiscusscommitToJson": post_replies,
        "forumReply": new_reply,
        "findHeadmasterClass": headmaster_classes,
        "growingupList": growingup_list,
        "growingupDetail": growingup_detail,
        "growingupItem": growingup_items,
        "saveGrowingUpTeacher": save_growingup_teacher,
        "saveGrowingUpStudent": save_growingup_student,
        "myHomePage": my_home_page,
        "myTeacher": my_teachers,
        "mySchoolmate": schoolmates,
        "schoolTeacher": school_teachers,
        "addIsGood": add_like,
    },
}


def parse_body(headers, body):
    """Form fields of an urlencoded or multipart body; an uploaded file as (filename, bytes),
    and every file of a name, as the name sends several, in a list under name + "[]"."""
    ctype = headers.get("Content-Type", "")
    fields = {}
    if ctype.startswith("multipart/"):
        msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            data = part.get_payload(decode=True) or b""
            if part.get_filename():
                fields[name] = (part.get_filename(), data)
                fields.setdefault(name + "[]", []).append(fields[name])
            else:
                fields[name] = data.decode("utf-8")
    else:
        for k, v in urllib.parse.parse_qsl(body.decode("utf-8"), keep_blank_values=True):
            fields[k] = v
    return fields


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        data = FILES.get(urllib.parse.urlsplit(self.path).path)
        if data is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", "image/png" if data.startswith(b"\x89PNG") else "image/jpeg")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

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
    with open(os.path.join(HERE, "hosts")) as f:
        address = f.read().split()[0]
    ThreadingHTTPServer((address, port), Handler).serve_forever()
