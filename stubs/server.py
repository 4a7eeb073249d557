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


ACTIONS = {
    "/servlet/LoginAction": {
        "findPassword": find_password,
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
        "findSubject": all_subjects,
        "formerlyScore": former_scores,
        "scoreManagerForApp": class_exams,
        "OneScore": one_exam,
        "schoolcourse": week_days,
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
