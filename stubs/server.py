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


# ------------------------------------------- login, versions, own profiles

FILES = {}  # uploaded images by file name, served under /images/nomal/ and /images/min/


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


def my_home_page(p):
    """Anyone's profile: the keys of every role's page, so each screen finds the ones it reads."""
    u = user(p.get("userInformationId"))
    if u is None:
        return fail("用户不存在")
    pr, c = profile(u["id"]), klass(u.get("classId"))
    return ok({"name": u["name"], "phone": u["phone"], "className": c["className"] if c else "",
               "goodNum": good_num(u["id"]), "userphoto": DB.get("userPhotos", {}).get(str(u["id"]), []),
               "leaverecords": [], **{k: pr.get(k, "") for k in
                                      ("sex", "birthday", "address", "parent", "parentTitle", "gravatar", "courses", "sign")}})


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
    FILES[name] = upload[1]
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


ACTIONS = {
    "/servlet/LoginAction": {
        "findPassword": find_password,
        "updateVersions": update_versions,
        "releaseVersions": release_versions,
        "login": login,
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
        path = urllib.parse.urlsplit(self.path).path
        folder, _, name = path.rpartition("/")
        data = FILES.get(name) if folder in ("/images/nomal", "/images/min") else apk(name) if folder == "/download" else None
        if data is None:
            self.send_error(404)
            return
        self.send_response(200)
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
