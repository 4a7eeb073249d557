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
    return class_notices(p, [n for n in DB["classNotices"] if me and (n["classId"] == me.get("classId")
                                                                      or me["id"] in n.get("to", []))])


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
    return ok({"notice": {"content": n["content"], "title": n["title"], "dateStr": n["dateStr"], "time": n["dateStr"],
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
    parents = [u for u in DB["users"] if u["root"] == 2 and (u.get("classId") == n["classId"] or u["id"] in n.get("to", []))]
    unread = [u for u in parents if u["id"] not in n["readBy"]]
    return ok({"read": len(parents) - len(unread), "noread": len(unread), "noreadArray": [
        {"schoolName": school(u["schoolId"])["schoolName"], "gradeName": grade_of(u), "username": u["name"]}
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


# ------------------------------------------------- class forum, class pickers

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
    return {"id": d["id"], "picture": d["picture"], "content": d["content"], "gravatar": profile(u["id"]).get("gravatar", ""),
            "name": u["name"], "commentNum": len(replies_of(d)), "time": d["time"], "userInformationId": u["id"],
            "root": u["root"], "voice": d["voice"] and url("/voice/" + d["voice"]), "voiceLength": d["voiceLength"]}


def reply_row(r):
    u = user(r["userInformationId"])
    return {"id": r["id"], "content": r["content"], "gravatar": profile(u["id"]).get("gravatar", ""), "name": u["name"],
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


def image_url(name, size="nomal"):
    return "%s/images/%s/%s" % (DB["domain"], size, name)


def store_image(name, data):
    """Serves an image at the full-size and the thumbnail address (the same picture)."""
    FILES["/images/nomal/" + name] = FILES["/images/min/" + name] = data


def growingup_photos(rows):
    return [{"id": f["id"], "minPath": image_url(f["file"], "min"), "normalPath": image_url(f["file"])} for f in rows]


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
# ---------------------------------------------------------- OA notices: staff (教职工) and parents

def grade_of(u):
    """The grade names of a parent's class or a teacher's classes."""
    cs = [u["classId"]] if u.get("classId") else u.get("classIds", [])
    return "、".join(dict.fromkeys(grade(klass(c)["gradeId"])["gradeName"] for c in cs))


def picked(text):
    """Items marked type "1" in a list the app sends as JSON text."""
    return [x for x in json.loads(text or "[]") if x.get("type") == "1"]


def reach(users, schools, grades):
    """Users in the picked schools (all when none) and grades (all when none); nothing when neither is picked."""
    sids = {s["id"] for s in schools}
    names = {g["name"] for g in grades}
    if not sids and not names:
        return []
    return [u for u in users if (not sids or u["schoolId"] in sids)
            and (not names or names & set(grade_of(u).split("、")))]


def oa_pickers():
    return {"school": [{"id": s["id"], "minName": s["schoolName"]} for s in DB["schools"]],
            "grade": list(dict.fromkeys(g["gradeName"] for g in DB["grades"]))}


def oa_rows(p, rows, when):
    uid = int(p.get("userInformationId") or 0)
    rows, number, pages = page(sorted(rows, key=lambda n: n["id"], reverse=True), p.get("pageNum"))
    return ok({"notice": {"allPages": pages, "currentPage": number, "currentList": [
        {"id": n["id"], "title": n["title"], "time": n[when], "username": user(n["userInformationId"])["name"],
         "isRead": 1 if uid in n["readBy"] or uid == n["userInformationId"] else 0} for n in rows]}})


def add_oa(p, rows, to, when):
    sender = user(p.get("userInformationId"))
    to = [u["id"] for u in to if sender and u["id"] != sender["id"]]
    if not to or not p.get("title"):
        return fail("没有符合条件的收件人" if not to else "标题为空")
    rows.append({"id": max([n["id"] for n in rows] + [0]) + 1, "userInformationId": sender["id"], "title": p["title"],
                 "content": p.get("content", ""), when: now(), "to": to, "readBy": [], "classId": None})
    return ok(message="发送成功")


def parent_oa_notices(p):
    return oa_rows(p, [n for n in DB["classNotices"] if "to" in n], "dateStr")


def parent_oa_pickers(p):
    return ok(oa_pickers())


def add_parent_oa_notice(p):
    parents = [u for u in DB["users"] if u["root"] == 2]
    if p.get("isAll") != "1":
        parent = json.loads(json.loads(p.get("data") or "{}").get("parent") or "{}")
        parents = reach(parents, picked(parent.get("school")), picked(parent.get("grade")))
    return add_oa(p, DB["classNotices"], parents, "dateStr")


def staff_notice(p):
    return next((n for n in DB["staffNotices"] if str(n["id"]) == p.get("noticeId")), None)


def staff_notices(p):
    uid = int(p.get("userInformationId") or 0)
    return oa_rows(p, [n for n in DB["staffNotices"] if uid in n["to"] or uid == n["userInformationId"]], "time")


def staff_notice_detail(p):
    n = staff_notice(p)
    if n is None:
        return fail("通知不存在")
    uid = int(p.get("userInformationId") or 0)
    if uid in n["to"] and uid not in n["readBy"]:
        n["readBy"].append(uid)
    return ok({"notice": {k: n[k] for k in ("title", "content", "time", "userInformationId")}
               | {"username": user(n["userInformationId"])["name"]}})


def delete_staff_notice(p):
    n = staff_notice(p)
    if n is None or str(n["userInformationId"]) != p.get("userInformationId"):
        return fail("只能删除自己发布的通知")
    DB["staffNotices"].remove(n)
    return ok(message="删除成功")


def staff_notice_statistics(p):
    n = staff_notice(p)
    if n is None:
        return fail("通知不存在")
    unread = [user(u) for u in n["to"] if u not in n["readBy"]]
    return ok({"read": len(n["to"]) - len(unread), "noread": len(unread), "noreadArray": [
        {"schoolName": school(u["schoolId"])["schoolName"], "gradeName": grade_of(u) or ("园长" if u["root"] == 0 else ""),
         "username": u["name"]} for u in unread]})


def staff_oa_pickers(p):
    return ok(dict(oa_pickers(), user=[{"phone": u["phone"]} for u in DB["users"] if u["root"] in (0, 1) and u["phone"]]))


def add_staff_notice(p):
    staff = [u for u in DB["users"] if u["root"] in (0, 1)]
    if p.get("isAll") != "1":
        data = json.loads(p.get("data") or "{}")
        teacher = json.loads(data.get("teacher") or "{}")
        picks = {u["id"] for u in staff if data.get("staff") == "1"}
        picks |= {u["id"] for u in reach([u for u in staff if u["root"] == 0], picked(data.get("head")), [])}
        picks |= {u["id"] for u in reach([u for u in staff if u.get("classIds")], picked(teacher.get("school")),
                                         picked(teacher.get("grade")))}
        picks |= {u["id"] for u in reach([u for u in staff if u["root"] == 1 and not u.get("classIds")],
                                         picked(data.get("other")), [])}
        staff = [u for u in staff if u["id"] in picks]
    return add_oa(p, DB["staffNotices"], staff, "time")
# ------------------------------------------------------- scores and timetables

def subject(sid):
    return next((s for s in DB["subjects"] if str(s["id"]) == str(sid)), None)


def exam_scores(e):
    """The exam's marks as (student id, score), best first, with their average."""
    marks = sorted(((int(k), v) for k, v in e["scores"].items()), key=lambda m: -m[1])
    return marks, round(sum(v for _, v in marks) / len(marks), 1) if marks else 0


def ranking(e, score):
    return 1 + sum(1 for v in e["scores"].values() if v > score)


def all_subjects(p):
    return ok({"list": [{"id": s["id"], "courseName": s["courseName"]} for s in DB["subjects"]]})


def former_scores(p):
    uid = p.get("userInformationId", "")
    exams = [e for e in DB["exams"] if str(e["subjectId"]) == p.get("subjectId") and uid in e["scores"]]
    rows, number, pages = page(sorted(exams, key=lambda e: e["id"], reverse=True),
                               p.get("currentPage"), int(p.get("countPerPage") or 15))
    if int(p.get("currentPage") or 1) > pages:
        rows = []
    return ok({"page": {"allPages": pages, "currentPage": number, "currentList": [
        {"examName": e["examName"], "score": e["scores"][uid], "averageScore": exam_scores(e)[1],
         "ranking": ranking(e, e["scores"][uid])} for e in rows]}})


def class_exams(p):
    exams = [e for e in DB["exams"] if str(e["classId"]) == p.get("classId")]
    subjects = [{"id": s["id"], "name": s["courseName"], "exams": [
        {"id": e["id"], "examName": e["examName"], "subjectId": e["subjectId"]} for e in exams
        if e["subjectId"] == s["id"]]} for s in DB["subjects"]]
    subjects = [s for s in subjects if s["exams"]]
    if not subjects:
        return dict(fail("该班级还没有考试成绩"), code=-1)
    return dict(ok({"subjects": subjects}), code=0)


def one_exam(p):
    e = next((e for e in DB["exams"] if str(e["id"]) == p.get("examId")), None)
    if e is None:
        return fail("考试不存在")
    marks, average = exam_scores(e)
    result = "%s：参考%d人，平均分%s" % (e["examName"], len(marks), average)
    if marks:
        result += "，最高分%s（%s），最低分%s" % (marks[0][1], user(marks[0][0])["name"], marks[-1][1])
    return ok({"result": result, "examScores": [
        {"examName": e["examName"], "score": v, "ranking": ranking(e, v), "subjectId": e["subjectId"],
         "studentName": user(k)["name"], "studentId": k} for k, v in marks]})


def timetable_class(p):
    me = user(p.get("userInformationId", p.get("userId")))
    return str(me.get("classId")) if me and me["root"] == 2 else p.get("classId")


def week_days(p):
    table = DB["timetables"].get(timetable_class(p))
    if table is None:
        return fail("该班级还没有课程表")
    return ok({day: [{"time": DB["periods"][i], "courseName": c} for i, c in enumerate(courses)]
               for day, courses in table.items()})


def week_table(p):
    try:
        day = datetime.date.fromisoformat(p.get("currentDay", ""))
    except ValueError:
        return fail("日期格式错误")
    table = DB["timetables"].get(timetable_class(p))
    if table is None:
        return fail("该班级还没有课程表")
    monday = day - datetime.timedelta(days=day.weekday())
    dates = [monday + datetime.timedelta(days=i) for i in range(7)]
    names = "一二三四五六日"
    html = "<table border='1' cellpadding='4' style='border-collapse:collapse;width:100%25'><tr><th></th>"
    html += "".join("<th>星期%s<br>%s</th>" % (names[i], d.strftime("%m.%d")) for i, d in enumerate(dates)) + "</tr>"
    for i, time in enumerate(DB["periods"]):
        html += "<tr><td>%s</td>" % time + "".join(
            "<td>%s</td>" % (courses[i] if i < len(courses) else "") for courses in table.values()) + "</tr>"
    html += "</table>"
    return ok({"list": "<html><head><meta charset='utf-8'></head><body>%s</body></html>" % html,
               "webOrder": "第%d周 %s-%s" % (monday.isocalendar()[1], dates[0].strftime("%m.%d"),
                                             dates[6].strftime("%m.%d"))})
# ------------------------------------------- login, versions, own profiles

def update_versions(p):
    """The release in data.json: none for a client at that version, else isMust 0 (forced) or 1."""
    r, u = DB["release"], user(p.get("androidUserId"))
    newer = [int(x) for x in r["versions"].split(".")] > [int(x) for x in p.get("versions", "0").split(".")]
    return {"code": 0, "data": {"isMust": r["isMust"] if newer else 2, "url": "http://api.school.example/download/wk-%s.apk" % r["versions"],
                                "androidUser": 0 if u and u.get("disabled") else 1}}


def release_versions(p):
    """Stand-in's own: publish a release (versions, isMust), as the backend's admin would."""
    DB["release"] = {"versions": p["versions"], "isMust": int(p["isMust"])}
    return ok()


def apk(name):
    """The offered package's bytes (a placeholder file of the release's name)."""
    return (name.encode() * 4096)[:64 * 1024] if name == "wk-%s.apk" % DB["release"]["versions"] else None


def login(p):
    u = next((u for u in DB["users"] if u["userName"] == p.get("userName")), None)
    if u is None or u["password"] != p.get("password"):
        return fail("用户名或密码错误")
    schools = DB["schools"] if u["root"] == 0 else [school(u["schoolId"])]
    return ok({"domain": DB["domain"], "domainUserId": str(u["id"]),
               "item": {"usrInfomationId": u["id"], "root": u["root"], "name": u["name"],
                        "isLocate": 1 if str(u["id"]) in DB["locations"] else 0, "headTeacher": u.get("headTeacher", 0)},
               "list": [{"id": s["id"], "schoolName": s["schoolName"]} for s in schools]}, "登录成功")


def machine_check(p):
    DB.setdefault("machines", {})[p.get("userInformationId")] = p.get("machine", "")
    return ok(message="验证成功")


def machine_delete(p):
    DB.setdefault("machines", {}).pop(p.get("userInformationId"), None)
    return ok(message="已退出")


def profile(uid):
    return DB["profiles"].setdefault(str(uid), {})


def good_num(uid):
    return sum(1 for l in DB["likes"] if l["respondentsId"] == uid)


def update_profile(p, **values):
    u = user(p.get("userInformationId"))
    if u is None:
        return fail("修改失败")
    # the app URL-encodes these values once more before the form encoding
    profile(u["id"]).update({k: urllib.parse.unquote_plus(v) for k, v in values.items()})
    return ok(message="修改成功")


def update_address(p):
    return update_profile(p, address=p.get("address", ""))


def update_parent_title(p):
    return update_profile(p, parent=p.get("parent", ""), parentTitle=p.get("parentTitle", ""))


def update_courses(p):
    return update_profile(p, courses=p.get("courses", ""))


def update_user_information(p):
    if p.get("key") not in ("sex", "birthday", "sign"):
        return fail("修改失败")
    return update_profile(p, **{p["key"]: p.get("value", "")})


def update_phone(p):
    u = user(p.get("userInformationId"))
    if u is None:
        return fail("修改失败")
    u["phone"] = p.get("phone", "")
    return ok(message="修改成功")


def update_password(p):
    u = user(p.get("userInformationId"))
    if u is None or u["password"] != p.get("oldPassword"):
        return fail("原密码错误")
    u["password"] = p.get("newPassword", "")
    return ok(message="密码修改成功，请重新登录")


def update_gravatar(p):
    u, upload = user(p.get("userInformationId")), p.get("uploadFile")
    if u is None or not isinstance(upload, tuple):
        return fail("头像上传失败")
    name = "gravatar%d_%d_%s" % (u["id"], len(FILES), upload[0])
    store_image(name, upload[1])
    profile(u["id"])["gravatar"] = name
    return ok({"gravatar": name}, "头像修改成功")


def good_list(p):
    """Teachers and students of the user's school, most liked first."""
    me = user(p.get("userInformationId"))
    rows = [u for u in DB["users"] if me and u["schoolId"] == me["schoolId"] and u["root"] in (1, 2)]
    rows.sort(key=lambda u: -good_num(u["id"]))
    return ok({"list": [{"id": u["id"], "root": u["root"], "name": u["name"], "gravatar": profile(u["id"]).get("gravatar", ""),
                         "time": max([l["time"] for l in DB["likes"] if l["respondentsId"] == u["id"]], default=""),
                         "goodNum": good_num(u["id"])} for u in rows]})
# ------------------------------------------------- letters between parents and teachers

def saved_voice(p):
    """Stores the upload (any file field) and answers its absolute URL, or "" when none came."""
    name = save_upload(p, "%d.mp3" % (len(FILES) + 1), "/voice/")
    return name and url("/voice/" + name)


def letter(lid):
    return next((l for l in DB["letters"] if str(l["id"]) == str(lid)), None)


def letter_rows(rows, p):
    rows = slice_page(sorted(rows, key=lambda l: l["id"], reverse=True), p)
    return ok({"selectleave": [{"id": l["id"], "type": l["type"], "isdelete": l["isdelete"], "type2": l["type2"],
                                "content": l["content"], "createtime": l["createtime"],
                                "userName": user(l["userId"])["name"], "teacherName": user(l["teacherId"])["name"]}
                               for l in rows]})


def parent_letters(p):
    return letter_rows([l for l in DB["letters"] if str(l["userId"]) == p.get("userId")
                        and str(l["teacherId"]) == p.get("teacherId")], p)


def teacher_letters(p):
    return letter_rows([l for l in DB["letters"] if str(l["teacherId"]) == p.get("teacherId")], p)


def new_letter(p):
    if user(p.get("userId")) is None or user(p.get("teacherId")) is None:
        return fail("发送失败")
    sound = saved_voice(p)
    DB["letters"].append({"id": max([l["id"] for l in DB["letters"]] + [0]) + 1, "userId": int(p["userId"]),
                          "teacherId": int(p["teacherId"]), "type": 0, "isdelete": 2, "type2": 1 if sound else 0,
                          "content": p.get("content", ""), "sound": sound, "time": p.get("time", ""),
                          "createtime": now()})
    return ok(message="发送成功")


def message_row(m):
    return {"type2": m["type2"], "content": m["content"], "userName": user(m["userId"])["name"],
            "sound": m["sound"], "time": m["time"], "createtime": m["createtime"]}


def letter_thread(side):
    def read(p):
        l = letter(p.get("id"))
        if l is None:
            return fail("留言不存在")
        if l[side] == 2:
            l[side] = 1
        return ok({"selectleave": [message_row(l)],
                   "selectleaveinfo": [message_row(m) for m in DB["letterReplies"] if m["leaveId"] == l["id"]]})
    return read


def letter_reply(p):
    l, sender = letter(p.get("leaveId")), user(p.get("userId"))
    if l is None or sender is None:
        return fail("发送失败")
    sound = saved_voice(p)
    DB["letterReplies"].append({"leaveId": l["id"], "userId": sender["id"], "type2": 1 if sound else 0,
                                "content": p.get("content", ""), "sound": sound, "time": p.get("time", ""),
                                "createtime": now()})
    if sender["id"] == l["userId"]:
        l["isdelete"] = 2
    else:
        l["type"], l["isdelete"] = 2, 1
    return ok(message="发送成功")
# ------------------------------------------------ attendance and leave

def today():
    return datetime.date.today().isoformat()


def students(p):
    """The students (parent accounts) of classId, or of schoolId's school when classId is "0"."""
    if p.get("classId", "0") != "0":
        return [u for u in DB["users"] if u["root"] == 2 and str(u.get("classId")) == p["classId"]]
    return [u for u in DB["users"] if u["root"] == 2 and str(u["schoolId"]) == p.get("schoolId")]


def records(uid):
    """A user's attendance, latest first."""
    return sorted([a for a in DB["attendance"] if a["userInformationId"] == uid],
                  key=lambda a: (a["date"], a["id"]), reverse=True)


def leave_today(uid):
    day = today().replace("-", ".")
    return next((l for l in DB["leaves"] if l["userInformationId"] == uid
                 and l["startDate"] <= day <= l["endDate"]), None)


def state_today(u):
    """0 in school, 1 out, None without a mark today."""
    latest = next((a for a in records(u["id"]) if a["date"] == today()), None)
    return latest and latest["type"]


def roll_call(p):
    me = user(p.get("userInformationId"))
    rows = []
    for c in (me or {}).get("classIds", []):
        for u in students({"classId": str(c)}):
            leave = leave_today(u["id"])
            rows.append({"id": u["id"], "studentName": u["name"], "attendance": 0 if state_today(u) == 0 else 1,
                         "isEnable": 1 if leave else 0, "leaveRecords": leave["type"] if leave else ""})
    return ok({"list": rows})


def commit_roll_call(p):
    try:
        marks = json.loads(json.loads(p.get("attendanceIds", ""))["list"])
    except (ValueError, KeyError, TypeError):
        return fail("考勤提交失败")
    for m in marks:
        if user(m.get("id")) is None or m.get("type") not in (0, 1):
            return fail("考勤提交失败")
    for m in marks:
        DB["attendance"].append({"id": max([a["id"] for a in DB["attendance"]] + [0]) + 1, "userInformationId": m["id"],
                                 "date": today(), "moment": datetime.datetime.now().strftime("%H:%M")
                                 + (" 到校" if m["type"] == 0 else " 离校"), "type": m["type"]})
    return ok(message="考勤成功")


def attendance_totals(p):
    rows = students(p)
    leaves = [leave_today(u["id"]) for u in rows]
    sick = sum(1 for l in leaves if l and l["type"] == "病假")
    personal = sum(1 for l in leaves if l and l["type"] != "病假")
    present = sum(1 for u, l in zip(rows, leaves) if not l and state_today(u) == 0)
    return ok({"inSchoolCount": present, "sickLeave": sick, "personaLeaveCount": personal,
               "absentCount": len(rows) - present - sick - personal, "allCount": len(rows)})


def attendance_history(p):
    rows, number, pages = page(records(int(p.get("userInformationId") or 0)), p.get("currentPage"),
                               int(p.get("countPerPage") or 10))
    return ok({"page": {"allPages": pages, "currentPage": number, "currentList": [
        {"id": a["id"], "date": a["date"], "moment": a["moment"]} for a in rows]}})


def class_attendance(p):
    rows = []
    for u in students({"classId": p.get("classId", "")}):
        latest = next(iter(records(u["id"])), None)
        rows.append({"id": u["id"], "name": u["name"], "time": latest["date"] + " " + latest["moment"] if latest else ""})
    return ok({"list": rows})


def leave(p):
    return next((l for l in DB["leaves"] if str(l["id"]) == p.get("leaverecordsId")), None)


def add_leave(p):
    me = user(p.get("userInformationId"))
    start, end = p.get("leaverecordsStartDate", ""), p.get("leaverecordsEndDate", "")
    if me is None or not p.get("leaverecordsType") or not start or start > end or not p.get("leaverecordsExplain"):
        return fail("请假提交失败")
    DB["leaves"].append({"id": max([l["id"] for l in DB["leaves"]] + [0]) + 1, "userInformationId": me["id"],
                         "type": p["leaverecordsType"], "startDate": start, "endDate": end,
                         "explain": p["leaverecordsExplain"], "readBy": []})
    return ok(message="请假已提交")


def my_leaves(p):
    rows = sorted([l for l in DB["leaves"] if str(l["userInformationId"]) == p.get("userInformationId")],
                  key=lambda l: l["id"], reverse=True)
    return ok({"tbLeaverecords": [{"id": l["id"], "type": l["type"], "explain": l["explain"],
                                   "startTime": l["startDate"], "endTime": l["endDate"]} for l in rows]})


def my_leave(p):
    l = leave(p)
    if l is None:
        return fail("请假记录不存在")
    u = user(l["userInformationId"])
    return ok({"time": l["startDate"] + "-" + l["endDate"], "name": u["name"],
               "className": klass(u["classId"])["className"], "explain": l["explain"], "type": l["type"]})


def class_leaves(p):
    ids_ = [u["id"] for u in students({"classId": p.get("classId", "")})]
    rows = sorted([l for l in DB["leaves"] if l["userInformationId"] in ids_], key=lambda l: l["id"], reverse=True)
    return ok({"list": [{"id": l["id"], "userInformationName": user(l["userInformationId"])["name"], "type": l["type"],
                         "date": l["startDate"] + "-" + l["endDate"], "isRead": 1 if l["readBy"] else 0} for l in rows]})


def read_leave(p):
    l = leave(p)
    if l is None:
        return fail("请假记录不存在")
    uid = int(p.get("userInformationId") or 0)
    if uid not in l["readBy"]:
        l["readBy"].append(uid)
    return ok({"date": l["startDate"] + "-" + l["endDate"], "name": user(l["userInformationId"])["name"],
               "explain": l["explain"], "type": l["type"]})
# ------------------------------------------------------------------ albums

def image_bytes(path):
    """The seeded album photos, drawn when asked for (uploads are in FILES)."""
    size, _, name = path[len("/images/"):].partition("/")
    if size not in ("nomal", "min") or not name:
        return None
    if any(name == r["file"] for r in DB["schoolPhotos"] + DB["classPhotos"] + DB["userPhotos"]):
        h = zlib.crc32(name.encode())
        return png(h, 320 if size == "nomal" else 80, 240 if size == "nomal" else 80)
    return None


def keep_upload(p, field, prefix):
    """Keeps the uploaded file of `field` under a new unique name; None when none was sent."""
    upload = p.get(field)
    if not isinstance(upload, tuple):
        upload = next((v for v in p.values() if isinstance(v, tuple)), None)
    if upload is None or not upload[1]:
        return None
    name = "%s%d_%d.jpg" % (prefix, len(FILES) + 1, int(datetime.datetime.now().timestamp() * 1000))
    store_image(name, upload[1])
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
    name = keep_upload(p, "file", "c")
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
    owner, name = user(p.get("userInformationId")), keep_upload(p, "uploadFile", "u")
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


# ------------------------------------- teachers, classmates, students and their profiles

DB["users"] += DB.pop("moreTeachers")
DB.setdefault("likes", [])  # [{userInformationId (who liked), respondentsId (whom), time}]
DB.setdefault("profiles", {})  # profile fields by user id
for _uid, _fields in DB.pop("people").items():  # seeded profiles and their avatars
    DB["profiles"][_uid] = dict(_fields, **DB["profiles"].get(_uid, {}))
    store_image(_fields["gravatar"], png(int(_uid), 120, 120))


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
        "updateVersions": update_versions,
        "releaseVersions": release_versions,
        "login": login,
    },
    "/app/getMsgApi.action": {None: news_list},
    "/app/MsgDetailApi.action": {None: news_detail},
    "/servlet/course/getCourse": {None: week_table},
    "/NoticeJsonAction": {
        "getStudentNotices": student_notices,
        "getTeacherSendNotices": teacher_sent_notices,
        "getAllStudentNotices": all_class_notices,
        "getStudentNotice": notice_detail,
        "deleteClassNotice": delete_notice,
        "getStudentStatistics": notice_statistics,
        "pageStudentNotice": parent_oa_notices,
        "getStudentOA": parent_oa_pickers,
        "addStudentNotice": add_parent_oa_notice,
        "pageTeacherNotice": staff_notices,
        "getTeacherNotices": staff_notices,
        "getTeacherNotice": staff_notice_detail,
        "deleteNotice": delete_staff_notice,
        "getTeacherStatistics": staff_notice_statistics,
        "getTeacherOA": staff_oa_pickers,
        "addTeacherNotice": add_staff_notice,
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
        "findSubject": all_subjects,
        "formerlyScore": former_scores,
        "scoreManagerForApp": class_exams,
        "OneScore": one_exam,
        "schoolcourse": week_days,
        "machineCheck": machine_check,
        "machineDelete": machine_delete,
        "myHomePage": my_home_page,
        "updateAddressToJson": update_address,
        "updateParentTitleToJson": update_parent_title,
        "updatePhoneToJson": update_phone,
        "updateUserInformation": update_user_information,
        "updateCoursesToJson": update_courses,
        "updatePasswordToJson": update_password,
        "updateGravatarToJson": update_gravatar,
        "isGoodList": good_list,
        "select": parent_letters,
        "select1": teacher_letters,
        "patriarchAddLeave": new_letter,
        "userSoundLeave": new_letter,
        "selectTeacherLeave": letter_thread("type"),
        "selectLeave": letter_thread("isdelete"),
        "addTeacherLeave": letter_reply,
        "addLeaveInfo": letter_reply,
        "toUserSoundLeave": letter_reply,
        "teacherSoundLeave": letter_reply,
        "studentAttendance": roll_call,
        "toLeaveSchool": commit_roll_call,
        "getstudentInfo": attendance_totals,
        "attendancePage": attendance_history,
        "studentAttendanceList": class_attendance,
        "leaverecordsAdd": add_leave,
        "findLeaverecordsToJson": my_leaves,
        "findLeaverecordsDetailToJson": my_leave,
        "classLeaverecordsToJson": class_leaves,
        "tbLeaverecordsFeedback": read_leave,
        "finduserphotoToJson": user_photos,
        "userphotoAddToJson": add_user_photo,
        "deleteUserphotoToJson": delete_user_photos,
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
        path = urllib.parse.urlsplit(self.path).path
        with LOCK:
            data = FILES.get(path) or image_bytes(path) or (apk(path[len("/download/"):]) if path.startswith("/download/") else None)
        if data is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", "audio/mpeg" if path.endswith(".mp3") else
                         "image/png" if data.startswith(b"\x89PNG") else "image/jpeg")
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
