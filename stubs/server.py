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


# ------------------------------------------------ attendance and leave (issue 8)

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
    with open(os.path.join(HERE, "hosts")) as f:
        address = f.read().split()[0]
    ThreadingHTTPServer((address, port), Handler).serve_forever()
